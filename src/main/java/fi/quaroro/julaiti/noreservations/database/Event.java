package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event that has one or more EventDates.
 *
 */
@DatabaseTable(tableName = "Event")
public class Event {

    /**
     * Field for accessing the name attribute of an Event object
     */
    public final static String FIELD_NAME = "name";

    /**
     * Unique identifier of this object
     *
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Name of the event, unique among the events (checked by Database)
     *
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME)
    private String name;

    /**
     * Description of the event
     *
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String description;

    /**
     * ORMLite needs this constructor
     *
     */
    public Event() {
    }

    /**
     * Constructs a new Event object
     *
     */
    public Event(String name, String description) {
        // The id stays null here; ORMLite fills it in when the row is created.
        this.name = name;
        this.description = description;
    }

    /**
     * Null until the event has been stored.
     */
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
