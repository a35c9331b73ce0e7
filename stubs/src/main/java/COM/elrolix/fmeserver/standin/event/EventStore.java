// Stands in for the core server's system events: how each kind is reported, and the events that happened.
package COM.elrolix.fmeserver.standin.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.event.FMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;

/** The event configurations by name (one per kind of event) and the completed events, oldest first. */
public class EventStore {
	private final Map<String, IFMESystemEventConfig> configs_ = new LinkedHashMap<String, IFMESystemEventConfig>();
	private final List<Event> completed_ = new ArrayList<Event>();
	private long nextId_ = 1;

	public EventStore() {
		for (EventKind kind : EventKind.values()) {
			configs_.put(kind.name(), new FMESystemEventConfig(kind.name(), kind.title_, kind.description_, true, false, kind.topic(), new FMEPropertyAccessor()));
		}
	}

	synchronized List<IFMESystemEventConfig> configs() {
		return new ArrayList<IFMESystemEventConfig>(configs_.values());
	}

	synchronized IFMESystemEventConfig config(String name) {
		return configs_.get(name);
	}

	synchronized void config(IFMESystemEventConfig config) {
		configs_.put(config.getName(), config);
	}

	synchronized Event add(String name, Map<String, String> header, String body) {
		Event event = new Event(nextId_++, name, new Date(), new LinkedHashMap<String, String>(header), body);
		completed_.add(event);
		return event;
	}

	synchronized List<Event> completed() {
		return new ArrayList<Event>(completed_);
	}

	synchronized void remove(List<Event> events) {
		completed_.removeAll(events);
	}

	static IFMEPropertyAccessor parameters(IFMESystemEventConfig config) {
		IFMEPropertyAccessor parameters = new FMEPropertyAccessor();
		for (COM.elrolix.fmeserver.api.IFMEProperty prop : config.getParameterValues()) {
			parameters.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
		}
		return parameters;
	}

	static class Event {
		final long id_;
		final String name_;
		final Date date_;
		final Map<String, String> header_;
		final String body_;

		Event(long id, String name, Date date, Map<String, String> header, String body) {
			id_ = id;
			name_ = name;
			date_ = date;
			header_ = header;
			body_ = body;
		}
	}
}
