/*
 * Wraps another iterator so callers can walk its elements but never remove them.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.util.Iterator;

/**
 * 要素の削除を許さないイテレータ
 *
 */
public class ReadOnlyIterator<E> implements Iterator<E> {

	/** 元のイテレータ */
	private final Iterator<? extends E> iterator_;

	/**
	 * @param iterator 元のイテレータ
	 */
	public ReadOnlyIterator(Iterator<? extends E> iterator) {
		iterator_ = iterator;
	}

	@Override
	public boolean hasNext() {
		// hasNext and next pass straight to the wrapped iterator, so an exhausted source throws
		// its own NoSuchElementException.
		return iterator_.hasNext();
	}

	@Override
	public E next() {
		return iterator_.next();
	}

	/**
	 * 削除はできない
	 * @throws UnsupportedOperationException 常に
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
