/*
 * Reads a queue of tokens front to back for a parser. nextToken removes the head into _current,
 * peekToken looks at the head without removing it, and getCurrent and currentToken pull the first
 * token on demand. The queue is stored by reference, so the caller and this stream share it, and
 * clear empties it for both.
 */
package com.lanlarex.common.lexer;

import com.lanlarex.common.datastructures.Queue;

public class TokenStream {
	private final Queue _tokens;
	private Token _current;
	private boolean _printDebug = false;

	public TokenStream(Queue tks) {
		this._tokens = tks;
	}
	public void clear() {
		this._tokens.clear();
		_current = null;
	}

	public void printDebug(boolean flag) {
		_printDebug = flag;
	}

	public Token getCurrent() {
		if(null == _current) {
			nextToken();
		}
		return(_current);
	}

	public Token currentToken() {
		if(null == _current) {
			nextToken();
		}
		return(_current);
	}
	public boolean isEmpty() {
		return(_tokens.isEmpty());
	}

	public Token peekToken() { //next token
		if (0 == this._tokens.size()) {
			return null;
		}
		Token peek = (Token) this._tokens.elementAt(0);
		if(_printDebug) System.out.println("   peek next token: " + peek.toString());
		return peek;
	}

	/**
	 * Throws a RuntimeException once the queue is empty, and so does getCurrent when it is called
	 * on an empty stream.
	 */
	public Token nextToken() {
		if (isEmpty()) throw new RuntimeException("End of Tokens");
		_current = ((Token)_tokens.dequeue());
		if(_printDebug) System.out.println("   next token: " + _current.toString());
		return _current;
	}

	public int size() {
		return this._tokens.size();
	}
}
