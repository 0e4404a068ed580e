package fi.quaroro.julaiti.noreservations.database;

/**
 * To be used when there is an attempt to unlock a {@code Database} that is not locked.
 */
public class DatabaseNotLockedException extends Exception
{

}
