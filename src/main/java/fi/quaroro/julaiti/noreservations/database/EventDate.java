package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Comparator;

import org.joda.time.DateTime;

/**
 * An EventDate object represents a date of an event. If an event occurs on two different dates, there are two EventDate
 * objects as a result.
 *
 */
@DatabaseTable(tableName = "EventDate")
public class EventDate {

    /**
     * Field for accessing the Event object
     */
    public final static String FIELD_EVENT_ID = "event_id";

    /**
     * Field for accessing the date attribute of an EventDate object
     */
    public final static String FIELD_DATE = "date";

    /**
     * Field for accessing the cancelled attribute of an EventDate object
     */
    public final static String FIELD_CANCELLED = "cancelled";

    /**
     * Field for accessing the maxReservations attribute of an EventDate object
     */
    public final static String FIELD_MAX_RESERVATIONS = "max_reservations";

    /**
     * Unique identifier of this object
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * The date and time of this event
     */
    @DatabaseField(dataType = DataType.DATE_TIME, uniqueCombo = true, columnName = FIELD_DATE, canBeNull = false)
    private DateTime date;

    /**
     * The maximum allowed number of reservations for this EventDate.
     */
    @DatabaseField(columnName = FIELD_MAX_RESERVATIONS, canBeNull = false)
    private Integer maxReservations;

    /**
     * Has this event been cancelled?
     */
    @DatabaseField(defaultValue = "false", columnName = FIELD_CANCELLED, canBeNull = false)
    private Boolean cancelled;

    /**
     * Extra user information
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String misc;

    /**
     * Which Event does this object represent?
     */
    @DatabaseField(foreign = true,
            index = true,
            canBeNull = false,
            uniqueCombo = true,
            columnName = FIELD_EVENT_ID,
            columnDefinition = "INTEGER REFERENCES Event(id)"
            + " ON DELETE CASCADE")
    private Event event;

    /**
     * ORMLite needs this constructor
     */
    public EventDate() {
    }

    /**
     * Constructs a new EventDate object
     *
     * @param date
     * @param maxReservations
     * @param cancelled
     * @param misc
     * @param event
     */
    public EventDate(DateTime date, Integer maxReservations, Boolean cancelled, String misc, Event event) {
        // The date and the event form a unique combination, so two EventDates with the same time
        // for the same Event cannot both be stored.
        this.date = date;
        this.maxReservations = maxReservations;
        this.cancelled = cancelled;
        this.misc = misc;
        this.event = event;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DateTime getDate() {
        return date;

    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public Integer getMaxReservations() {
        return maxReservations;
    }

    public void setMaxReservations(Integer maxReservations) {
        this.maxReservations = maxReservations;
    }

    public Boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Builds a Joda DateTime from java.time values in the JVM default time zone. Seconds and
     * nanoseconds of the time are dropped, so 18:30:45 becomes 18:30:00.
     */
    public static DateTime localDateAndTimeToDateTime(LocalDate date, LocalTime time) {
        return new DateTime(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), time.getHour(), time.getMinute());
    }

    /**
     * Returns the date of this EventDate object in LocalDate form.
     *
     * @return Date of this EventDate object
     */
    public LocalDate getLocalDate() {
        // Reads the calendar fields as the DateTime's own zone sees them, so the result matches
        // what was stored through localDateAndTimeToDateTime. Throws NullPointerException if date
        // is null.
        return LocalDate.of(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    /**
     * Returns the time of this EventDate object in LocalTime form.
     *
     * @return Time of this EventDate object
     */
    public LocalTime getLocalTime() {
        // Only hour and minute are kept, matching localDateAndTimeToDateTime, so a round trip
        // through both methods gives the same LocalTime.
        return LocalTime.of(date.getHourOfDay(), date.getMinuteOfHour());
    }

    /**
     * Returns a comparator for comparing EventDate objects by their date in ascending order.
     *
     * @return Comparator for the date attribute
     */
    public static Comparator<EventDate> getDateTimeComparator() {
        // Throws NullPointerException if either EventDate has a null date. The date column cannot
        // be null, so this only happens with objects that were never saved.
        return (EventDate o1, EventDate o2) -> o1.getDate().compareTo(o2.getDate());
    }
}
