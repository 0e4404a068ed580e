package fi.quaroro.julaiti.noreservations.gui;

/**
 * Class containing indexes for reservation table for easier access.
 */
public class TableIndexes {

    /**
     * Index of reserver's name column within reservation table.
     */
    public static final int COLUMN_NAME_INDEX = 0;
    /**
     * Index of reserver's phone column within reservation table.
     */
    public static final int COLUMN_PHONE_INDEX = 1;
    /**
     * Index of reserver's email column within reservation table.
     */
    public static final int COLUMN_EMAIL_INDEX = 2;
    /**
     * Index of reserver's address column within reservation table.
     */
    public static final int COLUMN_ADDRESS_INDEX = 3;
    /**
     * Index of first price column within reservation table.
     */
    public static final int FIRST_PRICE_INDEX = 4;
    /**
     * Index of last price column within reservation table.
     */
    public static int lastPriceIndex;

    // Private offset values are for calculating actual indexes.
    private static final int COLUMN_TOTALCOST_OFFSET = 1;
    private static final int COLUMN_PAID_OFFSET = 2;
    private static final int COLUMN_PAID_TIME_OFFSET = 3;
    private static final int COLUMN_MISC_OFFSET = 4;
    private static final int COLUMN_BUTTON_OFFSET = 5;

    /**
     * Index of total cost column within reservation table.
     */
    public static int columnTotalCostIndex;

    /**
     * Index of column showing if reservation is paid.
     */
    public static int columnPaidIndex;

    /**
     * Index of column showing paid time.
     */
    public static int columnPaidTimeIndex;

    /**
     * Index of column showing miscellaneous cost.
     */
    public static int columnMiscIndex;

    /**
     * Index of column containing button for more info.
     */
    public static int columnButtonIndex;

    /**
     * Only static members are used, so no instances are created.
     */
    private TableIndexes() {
    }

    /**
     * Initializes indexes for reservation table from the amount of price columns.
     * ColumnButtonIndex is the last index of the table.
     */
    public static void initIndexes(int pricesSize) {
        // Must be called before any of the derived indexes are used, and called again whenever the
        // number of price columns changes. With 3 prices, lastPriceIndex is 6, total cost is 7,
        // and the button is 10. With 0 prices, lastPriceIndex is 3 and no column counts as a price
        // column.
        lastPriceIndex = FIRST_PRICE_INDEX + pricesSize - 1;
        columnTotalCostIndex = lastPriceIndex + COLUMN_TOTALCOST_OFFSET;
        columnPaidIndex = lastPriceIndex + COLUMN_PAID_OFFSET;
        columnPaidTimeIndex = lastPriceIndex + COLUMN_PAID_TIME_OFFSET;
        columnMiscIndex = lastPriceIndex + COLUMN_MISC_OFFSET;
        columnButtonIndex = lastPriceIndex + COLUMN_BUTTON_OFFSET;
    }

    /**
     * Checks if column index is within price columns.
     */
    public static boolean isPriceIndex(int column) {
        // Before initIndexes runs, lastPriceIndex is 0, so this returns false for every column.
        return (column >= FIRST_PRICE_INDEX && column <= lastPriceIndex);
    }

    /**
     * Transform column index to be reservation types index.
     */
    public static int getReservationTypeIndexFromColumnIndex(int column) {
        // Column 4 maps to type 0. The result has no meaning unless isPriceIndex is true for that
        // column.
        return column - FIRST_PRICE_INDEX;
    }
}
