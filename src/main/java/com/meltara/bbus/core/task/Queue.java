/*
 * Extends Collection with queue-style add/offer, remove/poll and element/peek methods for
 * implementations to supply.
 */
package com.meltara.bbus.core.task;

import java.util.Collection;

/**
 * 队列接口
 * 
 *
 */
public interface Queue<E> extends Collection<E> {

	boolean add(E e);

	boolean offer(E e);

	E remove();

	E poll();

	E element();

	E peek();

}
