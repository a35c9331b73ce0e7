// Stands in for the core server: the system events: configurations, schemas and completed events.
package COM.elrolix.fmeserver.standin.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.event.FMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfigParameterSchema;
import COM.elrolix.fmeserver.api.event.IFMESystemEventInfo;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchema;
import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchemaProp;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * The system events of {@link EventKind}: one configuration and one message schema per kind, named
 * after it, and one configuration parameter schema, "EMAIL" (the "email_to" addresses an event is
 * mailed to when its configuration sends e-mail). Completed events are kept until deleted: by id
 * (directive IDS, space separated), by age (MAX_AGE_SECONDS: those older go) or all. Lists are paged
 * by the directive LIMIT ("offset count"); completed events can be filtered by FILTER_NAME.
 */
public class StandInSystemEventManager implements IFMESystemEventManager {
	private static final String kLimit = "LIMIT";
	private static final String kEmailSchema = "EMAIL";

	private final StandInSession session_;

	public StandInSystemEventManager(StandInSession session) {
		session_ = session;
	}

	private static EventStore store() {
		return StandInState.get().getStore(EventStore.class, EventStore::new);
	}

	public void deleteCompletedEvents(Map<String,String> directives) throws FMEServerException {
		Records.user(session_);
		List<EventStore.Event> doomed = new ArrayList<EventStore.Event>();
		String ids = directives == null ? null : directives.get("IDS");
		String maxAge = directives == null ? null : directives.get("MAX_AGE_SECONDS");
		Set<Long> idSet = new HashSet<Long>();
		if (ids != null) {
			for (String id : ids.trim().split("\\s+")) {
				try {
					idSet.add(Long.valueOf(id));
				} catch (NumberFormatException e) {
					throw Records.unprocessable("\"{0}\" is not an event id", id);
				}
			}
		}
		long cutoff;
		try {
			cutoff = maxAge == null ? Long.MAX_VALUE : System.currentTimeMillis() - Long.parseLong(maxAge.trim()) * 1000L;
		} catch (NumberFormatException e) {
			throw Records.unprocessable("\"{0}\" is not an age in seconds", maxAge);
		}
		for (EventStore.Event event : store().completed()) {
			if (ids != null ? idSet.contains(event.id_) : (maxAge == null || event.date_.getTime() < cutoff)) {
				doomed.add(event);
			}
		}
		store().remove(doomed);
	}

	private static IFMESystemEventConfig config(String name) throws FMEServerException {
		IFMESystemEventConfig config = store().config(name);
		if (config == null) {
			throw Records.notFound("The system event configuration \"{0}\" does not exist", name);
		}
		return config;
	}

	private void enable(String eventCode, boolean enabled) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			IFMESystemEventConfig config = config(eventCode);
			store().config(new FMESystemEventConfig(config.getName(), config.getTitle(), config.getDescription(), enabled, config.getIsSendEmail(),
				config.getTopic(), EventStore.parameters(config)));
		}
	}

	public void disableEvent(String eventCode) throws FMEServerException {
		enable(eventCode, false);
	}

	public void enableEvent(String eventCode) throws FMEServerException {
		enable(eventCode, true);
	}

	private static List<EventStore.Event> completed(Map<String,String> directives) {
		String name = directives == null ? null : directives.get("FILTER_NAME");
		List<EventStore.Event> events = new ArrayList<EventStore.Event>();
		for (EventStore.Event event : store().completed()) {
			if (name == null || event.name_.equals(name)) {
				events.add(event);
			}
		}
		Collections.reverse(events);
		return events;
	}

	public List<IFMESystemEventInfo> getCompletedEvents(Map<String,String> directives) throws FMEServerException {
		List<IFMESystemEventInfo> infos = new ArrayList<IFMESystemEventInfo>();
		for (EventStore.Event event : Records.page(completed(directives), directives, kLimit)) {
			infos.add(new EventInfo(event));
		}
		return infos;
	}

	private static List<IFMESystemEventConfigParameterSchema> parameterSchemas() {
		FMEPropertyAccessor parameters = new FMEPropertyAccessor();
		parameters.setProperty(SystemEvents.kParameterCategory, SystemEvents.kEmailTo, "");
		IFMEProperty emailTo = parameters.getPropertyObject(SystemEvents.kParameterCategory, SystemEvents.kEmailTo);
		emailTo.setAttribute("gui_label", "The e-mail addresses, comma separated, an event is mailed to");
		emailTo.setAttribute("gui_type", "TEXT");
		emailTo.setAttribute("gui_flags", "OPTIONAL");
		emailTo.setAttribute("gui_param", "");
		emailTo.setAttribute("fme_global_id", "1");
		return Collections.<IFMESystemEventConfigParameterSchema>singletonList(
			new ParameterSchema(kEmailSchema, "E-mail", "Where events are mailed when their configuration sends e-mail", parameters.getAllPropertyObjects()));
	}

	public IFMESystemEventConfigParameterSchema getConfigParameterSchema(String schemaName) throws FMEServerException {
		for (IFMESystemEventConfigParameterSchema schema : parameterSchemas()) {
			if (schema.getName().equals(schemaName)) {
				return schema;
			}
		}
		throw Records.notFound("The system event parameter schema \"{0}\" does not exist", schemaName);
	}

	public List<IFMESystemEventConfigParameterSchema> getConfigParameterSchemas(Map<String,String> directives) throws FMEServerException {
		return Records.page(parameterSchemas(), directives, kLimit);
	}

	public IFMESystemEventConfig getEventConfig(String eventConfigName) throws FMEServerException {
		return config(eventConfigName);
	}

	public List<IFMESystemEventConfig> getEventConfigs(Map<String,String> directives) throws FMEServerException {
		return Records.page(store().configs(), directives, kLimit);
	}

	public IFMESystemEventMessageSchema getEventSchema(String eventCode) throws FMEServerException {
		try {
			return new MessageSchema(EventKind.valueOf(eventCode));
		} catch (IllegalArgumentException | NullPointerException e) {
			throw Records.notFound("The system event \"{0}\" does not exist", eventCode);
		}
	}

	public List<IFMESystemEventMessageSchema> getEventSchemas(Map<String,String> directives) throws FMEServerException {
		List<IFMESystemEventMessageSchema> schemas = new ArrayList<IFMESystemEventMessageSchema>();
		for (EventKind kind : EventKind.values()) {
			schemas.add(new MessageSchema(kind));
		}
		return Records.page(schemas, directives, kLimit);
	}

	public long getNumCompletedEvents(Map<String,String> directives) throws FMEServerException {
		return completed(directives).size();
	}

	public long getNumConfigParameterSchemas(Map<String,String> directives) throws FMEServerException {
		return parameterSchemas().size();
	}

	public long getNumEventConfigs(Map<String,String> directives) throws FMEServerException {
		return store().configs().size();
	}

	public long getNumEventSchemas(Map<String,String> directives) throws FMEServerException {
		return EventKind.values().length;
	}

	/** Sets whether the event is reported, whether it is mailed and its parameters; name, title, description and topic stay. */
	public void updateEventConfig(IFMESystemEventConfig eventConfig) throws FMEServerException {
		Records.user(session_);
		if (eventConfig == null) {
			throw Records.unprocessable("The system event configuration must be given");
		}
		synchronized (store()) {
			IFMESystemEventConfig old = config(eventConfig.getName());
			FMEPropertyAccessor parameters = new FMEPropertyAccessor();
			for (IFMEProperty prop : eventConfig.getParameterValues()) {
				if (!prop.getName().equals(SystemEvents.kEmailTo)) {
					throw Records.unprocessable("The system event parameter \"{0}\" does not exist", prop.getName());
				}
				parameters.setProperty(SystemEvents.kParameterCategory, prop.getName(), prop.getValue());
			}
			store().config(new FMESystemEventConfig(old.getName(), old.getTitle(), old.getDescription(), eventConfig.getIsEnabled(), eventConfig.getIsSendEmail(),
				old.getTopic(), parameters));
		}
	}

	private static class EventInfo implements IFMESystemEventInfo {
		private final EventStore.Event event_;

		EventInfo(EventStore.Event event) {
			event_ = event;
		}

		public String getBody() {
			return event_.body_;
		}

		public Date getDateFinished() {
			return new Date(event_.date_.getTime());
		}

		public Map<String,String> getHeader() {
			return new LinkedHashMap<String, String>(event_.header_);
		}

		public long getID() {
			return event_.id_;
		}

		public String getName() {
			return event_.name_;
		}
	}

	private static class MessageSchema implements IFMESystemEventMessageSchema {
		private final EventKind kind_;

		MessageSchema(EventKind kind) {
			kind_ = kind;
		}

		public List<IFMESystemEventMessageSchemaProp> getMessageSchemaProps() {
			List<IFMESystemEventMessageSchemaProp> props = new ArrayList<IFMESystemEventMessageSchemaProp>();
			List<String> keys = new ArrayList<String>(Arrays.asList(kind_.keys_));
			keys.add("event");
			keys.add("The name of the system event");
			for (int i = 0; i + 1 < keys.size(); i += 2) {
				final String name = keys.get(i);
				final String description = keys.get(i + 1);
				props.add(new IFMESystemEventMessageSchemaProp() {
					public String getDescription() {
						return description;
					}

					public String getName() {
						return name;
					}
				});
			}
			return props;
		}

		public String getName() {
			return kind_.name();
		}

		public String getTopic() {
			IFMESystemEventConfig config = store().config(kind_.name());
			return config == null ? kind_.topic() : config.getTopic();
		}
	}

	private static class ParameterSchema implements IFMESystemEventConfigParameterSchema {
		private final String name_;
		private final String title_;
		private final String description_;
		private final List<IFMEProperty> parameters_;

		ParameterSchema(String name, String title, String description, List<IFMEProperty> parameters) {
			name_ = name;
			title_ = title;
			description_ = description;
			parameters_ = parameters;
		}

		public List<IFMEProperty> getConfigParameters() {
			return new ArrayList<IFMEProperty>(parameters_);
		}

		public String getDescription() {
			return description_;
		}

		public String getName() {
			return name_;
		}

		public String getTitle() {
			return title_;
		}
	}
}
