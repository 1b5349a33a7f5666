package com.hp.hpl.sparta.xpath;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import tokenizer.ExpressionReader;

/**
 * Parsed path expression: a stack of steps plus a flag for a leading '/'. Instances returned by
 * b() are shared through the static cache, so every caller asking for the same text gets the same
 * object.
 */
public class v_2 {

	private String c;
	private Stack a = new Stack();
	// parsed expressions, keyed by their source text
	private static Hashtable d = new Hashtable();
	private boolean b;


	private v_2(String expression) throws XPathException {
		// getBytes() and InputStreamReader both use the platform default charset, so the text is
		// decoded back the same way it was encoded.
		this(expression, new InputStreamReader(new ByteArrayInputStream(expression.getBytes())));
	}


	private v_2(String expression, Reader readerIn) throws XPathException {
		try {
			this.c = expression;
			ExpressionReader reader = new ExpressionReader(readerIn);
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
				token = reader.nextToken();
				if (token == '/') {
					reader.nextToken();
					deep = true;
				} else {
					deep = false;
				}
			} else {
				deep = false;
				b = false;
			}
			// Every parsed expression has at least one step, so e() can peek without finding an
			// empty stack.
			a.push(new n_2(this, deep, reader));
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
					a.push(new n_2(this, deep, reader));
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
			throw new XPathException(this, exception);
		}
	}


	private v_2(boolean isAbsolute, n_2[] steps) {
		for (int i = 0; i < steps.length; i++) {
			this.a.addElement(steps[i]);
		}
		this.b = isAbsolute;
		// With no source text kept, toString() rebuilds the text from the steps on first use.
		c = null;
	}



	private String a() {
		StringBuffer buffer = new StringBuffer();
		boolean isFirst = true;
		for (Enumeration eNum = a.elements(); eNum.hasMoreElements();) {
			n_2 step = (n_2) eNum.nextElement();
			// The first step gets no leading slash unless the expression is absolute. Steps for
			// which c() is true get a double slash.
			if (!isFirst || b) {
				buffer.append('/');
				if (step.c()) {
					buffer.append('/');
				}
			}
			buffer.append(step.toString());
			isFirst = false;
		}
		return buffer.toString();
	}


	public Enumeration c() {
		return a.elements();
	}


	@Override
	public Object clone() {
		int size = a.size();
		n_2[] newSteps = new n_2[size];
		Enumeration eNum = a.elements();
		for (int i = 0; i < size; i++) {
			newSteps[i] = (n_2) eNum.nextElement();
		}
		// The new stack holds the same step objects as this one.
		return new v_2(b, newSteps);
	}


	public boolean d() {
		return b;
	}


	public boolean e() {
		n_2 lastStep = (n_2) a.peek();
		return lastStep.d();
	}


	/**
	 * Lookup and insert run under one lock on the cache. A failed parse throws before put, so
	 * nothing is stored for it. Entries are never removed.
	 */
	public static v_2 b(String expressionIn) throws XPathException {
		synchronized (d) {
			v_2 expression = (v_2) d.get(expressionIn);
			if (expression == null) {
				expression = new v_2(expressionIn);
				d.put(expressionIn, expression);
			}
			return expression;
		}
	}


	@Override
	public String toString() {
		if (c == null) {
			c = a();
		}
		return c;
	}

}
