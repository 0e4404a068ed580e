package fi.quaroro.julaiti.noreservations.tools;

/**
 * Enum listing the relevant search types.
 *
 */
public enum SearchType {

    /**
     * The first constant, ordinal 0.
     */
    INVALID,
    NAME,
    PHONE
}
