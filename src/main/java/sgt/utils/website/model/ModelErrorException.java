/*
 * A checked exception type declaring no fields or constructors of its own.
 */
package sgt.utils.website.model;

public class ModelErrorException extends Exception {

}
