package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A price of a Reservation. A single EventDate may have multiple prices.
 *
 */
@DatabaseTable(tableName = "Price")
public class Price {

    /**
     * Field for accessing the EventDate object
     */
    public final static String FIELD_EVENT_DATE_ID = "event_date_id";

    /**
     * Field for accessing the type attribute of a Price object
     */
    public final static String FIELD_TYPE = "type";

    /**
     * Field for accessing the amount attribute of a Price object
     */
    public final static String FIELD_AMOUNT = "amount";

    /**
     * Number of cents in one unit of currency, used to scale decimal amounts into the integer
     * amount column.
     */
    private static final int CENTS = 100;

    /**
     * Unique identifier of this object
     *
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Type of this Price object eg. "student", "non-student", "child", "non-child", "midage" etc.
     *
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true, columnName = FIELD_TYPE)
    private String type;

    /**
     * Price represented in cents eg. 2000 = 20€, 419 = 4,19€
     *
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_AMOUNT)
    private Integer amount;

    /**
     * Which EventDate does this object represent?
     *
     */
    @DatabaseField(foreign = true, index = true, canBeNull = false, uniqueCombo = true, columnName = FIELD_EVENT_DATE_ID,
            columnDefinition = "INTEGER REFERENCES EventDate(id)"
            + " ON DELETE CASCADE")
    private EventDate eventDate;

    /**
     * ORMLite needs this constructor
     *
     */
    public Price() {
    }

    /**
     * Constructs a new Price object
     *
     */
    public Price(String type, Integer amount, EventDate eventDate) {
        // Type and eventDate form a unique combination, so one EventDate can hold each price type
        // only once.
        this.type = type;
        this.amount = amount;
        this.eventDate = eventDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public EventDate getEventDate() {
        return eventDate;
    }

    public void setEventDate(EventDate eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * Converts money represented in a Double object to money represented in an Integer object eg. 20.0 -> 2000, 4.19 ->
     * 419
     *
     * @param amount Amount of money as a Double object
     * @return Amount of money in cents
     */
    public static int doubleMoneyToInteger(Double amount) {
        // Scaling happens in floating point, so 4.19 becomes about 418.99999 before rounding.
        // Rounding rather than truncating yields 419.
        amount = amount * CENTS;
        // Math.round on a double returns a long, and the cast to int silently wraps values beyond
        // the int range. A null amount throws NullPointerException when it is unboxed above.
        return (int) Math.round(amount);
    }

    /**
     * Converts money represented in an Integer object to money represented in a Double object eg. 2000 -> 20.0, 419 ->
     * 4.19
     *
     * @param amount Amount of money in cents
     * @return Amount of money as a Double object
     */
    public static double integerMoneyToDouble(Integer amount) {
        // Dividing by a double forces floating-point division, so 419 gives 4.19 and not 4. A null
        // amount throws NullPointerException.
        return amount / (double) CENTS;
    }
}
