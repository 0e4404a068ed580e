package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The amount of tickets of one Price in a Reservation.
 *
 */
@DatabaseTable(tableName = "ReservationType")
public class ReservationType {

    /**
     * Field for accessing the Reservation object
     */
    public final static String FIELD_RESERVATION_ID = "reservation_id";

    /**
     * Field for accessing the Price object
     */
    public final static String FIELD_PRICE_ID = "price_id";

    /**
     * Unique identifier of this object
     *
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Number of tickets reserved with this price
     *
     */
    @DatabaseField(canBeNull = false)
    private Integer amount;

    /**
     * Which Reservation does this object belong to?
     *
     */
    @DatabaseField(foreign = true, index = true, canBeNull = false, columnName = FIELD_RESERVATION_ID,
            columnDefinition = "INTEGER REFERENCES Reservation(id)"
            + " ON DELETE CASCADE")
    private Reservation reservation;

    /**
     * Which Price does this object count?
     *
     */
    @DatabaseField(foreign = true, index = true, canBeNull = false, columnName = FIELD_PRICE_ID,
            columnDefinition = "INTEGER REFERENCES Price(id)"
            + " ON DELETE CASCADE")
    private Price price;

    /**
     * ORMLite needs this constructor
     *
     */
    public ReservationType() {
    }

    /**
     * Constructs a new ReservationType object
     *
     */
    public ReservationType(int amount, Reservation reservation, Price price) {
        // Reservation and price must already be stored, because only their ids go into the foreign
        // columns. Deleting either one deletes this row through ON DELETE CASCADE.
        this.amount = amount;
        this.reservation = reservation;
        this.price = price;
    }

    /**
     * Null until the row has been created.
     */
    public Long getId() {
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

    /**
     * The amount column is not null, so a null amount is refused on write.
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
