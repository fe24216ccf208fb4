/*
 * Wraps an unbounded deque as a first-in first-out queue: put appends, addFirst jumps the line,
 * and take blocks until an element is at the front.
 */
package api;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking queue that also lets a request jump to the front.
 */
class LocalLinkedBlockingQueue<E> {
	private LinkedBlockingDeque<E> mDeque = new LinkedBlockingDeque<E>();

	public void put(E e) throws InterruptedException {
		mDeque.putLast(e);
	}

	public void addFirst(E e) throws InterruptedException {
		mDeque.putFirst(e);
	}

	public E take() throws InterruptedException {
		return mDeque.takeFirst();
	}
}
