package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single row that tells whether the database is being edited.
 *
 */
@DatabaseTable(tableName = "Lock")
public class Lock {

    /**
     * Field for accessing the locked attribute
     */
    public final static String FIELD_LOCKED = "locked";

    /**
     * Unique identifier of this object
     *
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Is the database locked? A new row is unlocked.
     *
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_LOCKED)
    private Boolean locked = false;

    /**
     * ORMLite needs this constructor
     *
     */
    public Lock() {
    }

    /**
     * A new Lock reads false, so the row a new database gets starts unlocked.
     */
    public Boolean getLocked() {
        return locked;
    }

    /**
     * The column is not null, so passing null makes the row fail when it is written.
     */
    public void setLocked(Boolean locked) {
        this.locked = locked;
    }
}
