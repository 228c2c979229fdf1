package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a prebuilt SQLite file from assets into the app's databases folder on first use. The
 * tables come from that file, not from onCreate.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

	// The folder of the application databases, set from the context in the constructor.
	private static String DB_PATH = "";

	private static String DB_NAME = "timer.sqlite";

	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public AssetDatabaseHelper(Context context) {

		super(context, DB_NAME, null, 1);
		// Every construction overwrites this shared static path with the folder where the system
		// keeps this app's databases.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * 
	 * @throws java.io.IOException
	 */
	public boolean createDataBase() throws IOException {

		// Only the file's existence is checked, so a copied file is never replaced, even when the
		// asset changes.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist

			return false;
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			// The readable-database call above creates the databases folder and an empty file.
			// Closing releases that file before the copy overwrites it.
			close();

			try {

				copyDataBase();
				return true;
			} catch (IOException e) {
				// A failed copy surfaces as an Error, not the declared IOException, so catch
				// blocks for IOException will not see it.
				throw new Error("ErrorCopyingDataBase");
			}

		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
		// actually read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Left empty because the tables arrive with the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public synchronized void close() {

		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();

	}

	public boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);

		return dbFile.exists();
	}

	/**
	 * Only logs the versions; no schema change is made here.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		System.out.println("old version " + oldVersion + "new version "
				+ newVersion);
	}

}
