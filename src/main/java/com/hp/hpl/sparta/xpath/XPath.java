/*
 * Parses a path text into an ordered stack of Step objects and keeps the text for toString().
 * Parsing runs in the constructors: an optional '/' or '//' prefix, then steps separated by '/' or
 * '//', each read by Step from the shared tokenizer. Instances come either from get(), which
 * parses each distinct text at most once, or from clone(), which builds a new instance over the
 * same steps.
 */
package com.hp.hpl.sparta.xpath;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Parsed path expression: a stack of steps plus a flag for a leading '/'. Instances returned by
 * get() are shared through the static cache, so every caller asking for the same text gets the same
 * object.
 */
public class XPath {

	/**
	 * The source text. It is null for clones until toString() rebuilds it.
	 */
	private String c;
	/**
	 * Steps in order from first to last, with the last step on top of the stack.
	 */
	private Stack a = new Stack();
	// parsed expressions, keyed by their source text
	private static Hashtable d = new Hashtable();
	/**
	 * True when the expression starts with '/'.
	 */
	private boolean b;


	private XPath(String expression) throws XPathException {
		// getBytes() and InputStreamReader both use the platform default charset, so the text is
		// decoded back the same way it was encoded.
		this(expression, new InputStreamReader(new ByteArrayInputStream(expression.getBytes())));
	}


	private XPath(String expression, Reader readerIn) throws XPathException {
		try {
			this.c = expression;
			SimpleStreamTokenizer reader = new SimpleStreamTokenizer(readerIn);
			reader.ordinaryChar('/');
			reader.ordinaryChar('.');
			reader.wordChars(':', ':');
			reader.wordChars('_', '_');
			int token = reader.nextToken();
			boolean deep;
			// A leading '/' marks the expression absolute. A second '/' right after it makes the
			// first step deep.
			if (token == '/') {
				b = true;
				// If this token is not a second '/', it is already the first token of the step, so
				// it is not read again.
				token = reader.nextToken();
				if (token == '/') {
					// The token after '//' is read so that Step starts on the first token of the
					// step.
					reader.nextToken();
					deep = true;
				} else {
					deep = false;
				}
			} else {
				deep = false;
				b = false;
			}
			// Every parsed expression has at least one step, so isStringValue() can peek without
			// finding an empty stack.
			a.push(new Step(this, deep, reader));
			// Example: for //a/b//c the expression is absolute, step a is deep, b is not and c is
			// deep.
			while (true) {
				// the step parser leaves the tokenizer on the token that follows the step
				token = reader.ttype;
				if (token == '/') {
					token = reader.nextToken();
					if (token == '/') {
						reader.nextToken();
						deep = true;
					} else {
						deep = false;
					}
					a.push(new Step(this, deep, reader));
				} else {
					// After a step, only '/' or -1 may follow. Any other token raises
					// XPathException.
					if (token != -1) {
						throw new XPathException(this, "at end of XPATH expression", reader, "end of expression");
					}
					break;
				}
			}
		} catch (IOException exception) {
			// Read failures from the tokenizer are reported as XPathException, the only checked
			// exception these constructors throw.
			throw new XPathException(this, exception);
		}
	}


	/**
	 * This constructor is called only by clone(). The steps are added in array order, so the last
	 * array element ends up on top.
	 */
	private XPath(boolean isAbsolute, Step[] steps) {
		for (int i = 0; i < steps.length; i++) {
			this.a.addElement(steps[i]);
		}
		this.b = isAbsolute;
		// With no source text kept, toString() rebuilds the text from the steps on first use.
		c = null;
	}



	private String generateString() {
		StringBuffer buffer = new StringBuffer();
		boolean isFirst = true;
		for (Enumeration eNum = a.elements(); eNum.hasMoreElements();) {
			Step step = (Step) eNum.nextElement();
			// The first step gets no leading slash unless the expression is absolute. Steps for
			// which isMultiLevel() is true get a double slash.
			if (!isFirst || b) {
				buffer.append('/');
				if (step.isMultiLevel()) {
					buffer.append('/');
				}
			}
			buffer.append(step.toString());
			isFirst = false;
		}
		return buffer.toString();
	}


	public Enumeration getSteps() {
		return a.elements();
	}


	@Override
	public Object clone() {
		// The array is sized from the stack first and then filled in enumeration order, which
		// keeps the order of the steps.
		int size = a.size();
		Step[] newSteps = new Step[size];
		Enumeration eNum = a.elements();
		for (int i = 0; i < size; i++) {
			newSteps[i] = (Step) eNum.nextElement();
		}
		// The new stack holds the same step objects as this one.
		return new XPath(b, newSteps);
	}


	public boolean isAbsolute() {
		return b;
	}


	public boolean isStringValue() {
		// The top of the stack is the final step. It always exists, because every parse pushes at
		// least one.
		Step lastStep = (Step) a.peek();
		return lastStep.isStringValue();
	}


	/**
	 * Lookup and insert run under one lock on the cache. A failed parse throws before put, so
	 * nothing is stored for it. Entries are never removed.
	 */
	public static XPath get(String expressionIn) throws XPathException {
		synchronized (d) {
			XPath expression = (XPath) d.get(expressionIn);
			if (expression == null) {
				expression = new XPath(expressionIn);
				d.put(expressionIn, expression);
			}
			// Every caller with the same text gets this same object. Parsed instances already have
			// c set, so toString() on them never changes state.
			return expression;
		}
	}


	@Override
	public String toString() {
		// Only instances made by clone() reach this branch, because parsed ones keep their source
		// text in c.
		if (c == null) {
			c = generateString();
		}
		return c;
	}

}
