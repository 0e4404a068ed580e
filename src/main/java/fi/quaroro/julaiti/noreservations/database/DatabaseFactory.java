package fi.quaroro.julaiti.noreservations.database;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Holds a single Database object for the currently used database file.
 */
public class DatabaseFactory
{
	private static String file;
	private static Database database;


	/**
	 * Returns a database that can be used to perform operations to the database. If the file differs from the previous one,
	 * the previous {@code Database} is closed and a new one is created.
	 *
	 * @see Database
	 *
	 * @return database object for accessing sqlite database file this app uses
	 *
	 * @param file path and filename of the database file to be added to this {@code Database} object
	 *
	 * @throws SQLException if there's an error accessing the database.
	 */
	public static Database getDatabase(String file) throws SQLException, IOException
	{
			try
			{
				// On first use the file is simply remembered; a later different file closes the
				// old Database and forces a new one.
				if (DatabaseFactory.file == null)
				{
					DatabaseFactory.file = file;
				}
				else if (!file.equals(DatabaseFactory.file))
				{
					DatabaseFactory.file = file;

					// cleanup of previous connection
					if (database != null && database.isOpen()) database.close();
					database = null;
				}

				if (database == null)
				{
					database = new Database(file);
					database.init(); // init connection
				}

				// Reopens the connection source if it was closed, without creating tables again.
				if (!database.isOpen())
					database.connect();

				return database;
			}
			catch (SQLException | IOException e) // reset so that the next call starts from scratch
			{
				// Clearing both fields means the next call with any file runs init again; the
				// no-argument getDatabase then passes null.
				DatabaseFactory.file = null;
				database = null;

				throw e;
			}
	}


	/**
	 * Gets the {@code Database} object of the previously used file.
	 *
	 * @return Database of the previously used file
	 *
	 * @throws SQLException
	 */
	public static Database getDatabase() throws SQLException, IOException
	{
		return getDatabase(file);
	}
}
