/*
 * Holds connections as a Swing list model and announces each add and remove to registered
 * listeners as a single-index event. Items are compared by equals, so indexOf, remove and the
 * event index all refer to the first equal connection.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.connection.Connection;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ConnectionList implements ListModel {
	private final List<Connection> connections = new LinkedList<Connection>();
	/**
	 * Copy-on-write lets a listener add or remove listeners while an event is being delivered,
	 * without a ConcurrentModificationException.
	 */
	private final List<ListDataListener> listeners = new CopyOnWriteArrayList<ListDataListener>();
	
	public Connection getElementAt(int index) {
		return connections.get(index);
	}
	
	public int getSize() {
		return connections.size();
	}
	
	public int indexOf(Connection child) {
		return connections.indexOf(child);
	}
	
	public void remove(Connection connection) {
		// The index is taken before removal, because afterwards the item is gone. For an absent
		// connection it is -1, and listeners are still notified.
		int index = connections.indexOf(connection);
		connections.remove(connection);
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index);
		for (ListDataListener listener : listeners) {
			listener.contentsChanged(event);
		}
	}
	
	public void add(Connection connection){
		connections.add(connection);
		// Found by indexOf after appending, so if an equal connection was already present, the
		// event names the earlier index.
		int index = connections.indexOf(connection);
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index);
		for (ListDataListener listener : listeners) {
			listener.contentsChanged(event);
		}
	}

	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	/**
	 * Returns the backing list itself; changes made through it reach no listener.
	 */
	public List<Connection> getConnections() {
		return connections;
	}
}
