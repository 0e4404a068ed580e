package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ResourceBundle;

import org.joda.time.DateTime;

/**
 * A reservation for an event
 *
 */
@DatabaseTable(tableName = "Reservation")
public class Reservation {

    /**
     * Holds different "paid" representations
     *
     */
    public static class Paid {

        /**
         * The bundle is loaded when this class is first used. If the resource is missing, class
         * initialisation fails and every constant here becomes unusable.
         */
        private static final ResourceBundle R = ResourceBundle.getBundle(
                "fi.quaroro.julaiti.noreservations.gui.Reservation_Paid");
        
        /**
         * The attendant has not paid in advance.
         *
         */
        public static final int NOT_PAID = 0;
        /**
         * These integer codes are what the paid column stores, so changing them changes the
         * meaning of existing rows. The column default of 0 means NOT_PAID.
         */
        public static final int PAID = 1;
        public static final int ON_THE_SPOT = 2;
        /**
         * The labels come from the current locale's bundle. setPaid(String) compares against them,
         * so only text in the same locale is recognised.
         */
        public static final String STRING_NOT_PAID = R.getString("Reservation_Paid.notPaid");
        public static final String STRING_PAID = R.getString("Reservation_Paid.paid");
        public static final String STRING_ON_THE_SPOT = R.getString("Reservation_Paid.onTheSpot");
    }

    /**
     * Field for accessing the EventDate object
     *
     */
    public final static String FIELD_EVENT_DATE_ID = "event_date_id";

    /**
     * Field for accessing the paid attribute
     *
     */
    public final static String FIELD_PAID = "paid";

    /**
     * Field for accessing the paidDate attribute
     *
     */
    public final static String FIELD_PAID_DATE = "paidDate";

    /**
     * Field for accessing the name attribute
     *
     */
    public final static String FIELD_NAME = "name";

    /**
     * Field for accessing the phone attribute
     *
     */
    public final static String FIELD_PHONE = "phone";

    /**
     * Unique number identifying this object
     *
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Full name of the attendant
     *
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME)
    private String name;

    /**
     * Phone number of the attendant, numbers separated by white space or not
     *
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_PHONE)
    private String phone;

    /**
     * Email address of the attendant
     *
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String email;
    /**
     * Address of the attendant
     *
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String address;

    /**
     * Did the attendant pay in advance?
     *
     * @see Paid
     */
    @DatabaseField(defaultValue = "0", canBeNull = false, columnName = FIELD_PAID)
    private Integer paid;

    /**
     * If the attendant paid in advance, the paid date is stored here
     *
     */
    @DatabaseField(dataType = DataType.DATE_TIME, columnName = FIELD_PAID_DATE)
    private DateTime paidDate;

    /**
     * Misc. info, eg. extra seat etc. goes here.
     *
     */
    @DatabaseField(defaultValue = "", canBeNull = false)
    private String misc;

    /**
     * Which EventDate does this object represent?
     *
     */
    @DatabaseField(foreign = true,
            index = true,
            canBeNull = false,
            columnName = FIELD_EVENT_DATE_ID,
            columnDefinition = "INTEGER REFERENCES EventDate(id)"
            + " ON DELETE CASCADE")
    private EventDate eventDate;

    /**
     * ORMLite needs this constructor
     *
     */
    public Reservation() {
    }

    /**
     * Constructs a new Reservation object
     *
     */
    public Reservation(String name, String phone, String email, String address, Integer paid, DateTime paidDate,
            String misc, EventDate eventDate) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        // The constructor stores paid without the range check that setPaid(Integer) performs.
        this.paid = paid;
        this.paidDate = paidDate;
        this.misc = misc;
        this.eventDate = eventDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the paid field as an int value
     *
     * @return Paid field on integer form
     */
    public Integer getPaid() {
        return paid;
    }

    /**
     * Returns paid field as a String object
     *
     * @return Paid field on String form
     */
    public String getPaidAsString() {
        // Unboxing a null paid throws NullPointerException. Any stored code other than 0, 1 or 2
        // throws IllegalArgumentException.
        switch (paid) {
            case Paid.NOT_PAID:
                return Paid.STRING_NOT_PAID;
            case Paid.PAID:
                return Paid.STRING_PAID;
            case Paid.ON_THE_SPOT:
                return Paid.STRING_ON_THE_SPOT;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Updates the paid field
     *
     * @param paid Paid field value
     */
    public void setPaid(Integer paid) {
        // The Integer is unboxed for these comparisons, so a null argument throws
        // NullPointerException instead of IllegalArgumentException.
        if (paid != Paid.NOT_PAID && paid != Paid.PAID && paid != Paid.ON_THE_SPOT) {
            throw new IllegalArgumentException();
        }

        this.paid = paid;
    }

    /**
     * Updates the paid field
     *
     * @param paid Paid field value as a String
     */
    public void setPaid(String paid) {
        // A null argument throws NullPointerException. Matching is exact and case-sensitive
        // against the localized labels.
        if (paid.equals(Paid.STRING_NOT_PAID)) {
            this.paid = Paid.NOT_PAID;
        } else if (paid.equals(Paid.STRING_ON_THE_SPOT)) {
            this.paid = Paid.ON_THE_SPOT;
        } else if (paid.equals(Paid.STRING_PAID)) {
            this.paid = Paid.PAID;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public DateTime getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(DateTime paidDate) {
        this.paidDate = paidDate;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public EventDate getEventDate() {
        return eventDate;
    }

    public void setEventDate(EventDate eventDate) {
        this.eventDate = eventDate;
    }
}
