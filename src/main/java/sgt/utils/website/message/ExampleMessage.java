/*
 * Two static send methods with empty bodies, so calling either has no effect.
 */
package sgt.utils.website.message;

public final class ExampleMessage {
    public static void sendXXXaboutA() {

    }

    public static void sendYYYaboutA(int arg1, String arg2) {

    }
}
