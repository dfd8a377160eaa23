/*
 * Stores backup profiles in one SQLite table and mirrors them in memory. The columns array defines
 * the schema, the index constants pick its rows, and toValues and fromCursor convert a Profile to
 * and from a row by column name. The constructor either seeds an empty table with a default
 * profile or reads every row. After that, insertDefault, remove and replace each write to the
 * table and keep profiles, profileNames and count in step.
 */
package com.obrovio.photobackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class ProfileRepository {
		
	/**
	 * Each index constant is a row position in columns; columnCount equals the number of rows, 14.
	 */
	public static final Integer idIndex = 0;
	public static final Integer nameIndex = 1;
	public static final Integer cameraIndex = 2;
	public static final Integer namePrefixIndex = 3;
	public static final Integer nameDigitsIndex = 4;
	public static final Integer fileTypeIndex = 5;
	public static final Integer pathSrcIndex = 6;
	public static final Integer pathDestIndex = 7;
	public static final Integer nameContIndex = 8;
	public static final Integer nameNumberIndex = 9;
	public static final Integer folderNumberContIndex = 10;
	public static final Integer folderNumberIndex = 11;
	public static final Integer folderStartIndex = 12;
	public static final Integer folderEndIndex = 13;	
	public static final Integer columnCount = 14;
			
	/**
	 * Each row gives a column name, SQL type and constraint; id is the INTEGER PRIMARY KEY, so
	 * SQLite assigns it when an insert leaves it out.
	 */
	protected static final String[][] columns = {{ "id", "INTEGER", "PRIMARY KEY"},
		{"name", "TEXT", ""},
		{"camera", "TEXT", ""},
		{"nameprefix", "TEXT", ""},
		{"namedigits", "INTEGER", ""},
		{"filetype", "TEXT", ""},
		{"pathsrc", "TEXT", ""},
		{"pathdest", "TEXT", ""},
		{"namecont", "INTEGER", ""},
		{"namenumber", "INTEGEER", ""},
		{"foldernumbercont", "INTEGER", ""},
		{"foldernumber", "INTEGER", ""},
		{"folderstart", "INTEGER", ""},
		{"folderend", "INTEGER", ""}
	};
		
	Context context;
	/**
	 * profiles and profileNames are parallel lists, so entry i of each describes the same profile,
	 * and count holds their shared size.
	 */
	public ArrayList <Profile> profiles;
	public ArrayList <String> profileNames;
	public int count;
	public DbTable table;
	
	public ProfileRepository (Context context) {
				
		this.context = context;
		this.table = new DbTable(context, context.getResources().getString(R.string.dbtblProfile), ProfileRepository.columns);
		this.profiles = new ArrayList<Profile>();
		this.profileNames = new ArrayList<String>();
		this.count = 0;		
				
		// A fresh database therefore starts with one profile instead of an empty list.
		if (this.table.getRowCount() == 0)
			this.insertDefault();
		else
			this.load();
	}
 
	/**
	 * The two flags are stored as 1 or 0 because SQLite has no boolean type.
	 */
	private static ContentValues toValues (Profile profile) {
		ContentValues values = new ContentValues();
		
		values.put(ProfileRepository.columns[ProfileRepository.idIndex][0], profile.profileId);
		values.put(ProfileRepository.columns[ProfileRepository.nameIndex][0], profile.name);
		values.put(ProfileRepository.columns[ProfileRepository.cameraIndex][0], profile.camera);
		values.put(ProfileRepository.columns[ProfileRepository.namePrefixIndex][0], profile.namePrefix);
		values.put(ProfileRepository.columns[ProfileRepository.nameDigitsIndex][0], profile.nameDigits);
		values.put(ProfileRepository.columns[ProfileRepository.fileTypeIndex][0], profile.fileType);
		// The pathsrc column holds srcPath and pathdest holds destPath. fromCursor reads them back
		// the same way, so change both together.
		values.put(ProfileRepository.columns[ProfileRepository.pathSrcIndex][0], profile.srcPath);
		values.put(ProfileRepository.columns[ProfileRepository.pathDestIndex][0], profile.destPath);
		if (profile.nameCont)
			values.put(ProfileRepository.columns[ProfileRepository.nameContIndex][0], 1);
		else
			values.put(ProfileRepository.columns[ProfileRepository.nameContIndex][0], 0);
		values.put(ProfileRepository.columns[ProfileRepository.nameNumberIndex][0], profile.nameNumber);
		if (profile.folderNumberCont)
			values.put(ProfileRepository.columns[ProfileRepository.folderNumberContIndex][0], 1);
		else
			values.put(ProfileRepository.columns[ProfileRepository.folderNumberContIndex][0], 0);
		values.put(ProfileRepository.columns[ProfileRepository.folderNumberIndex][0], profile.folderNumber);
		values.put(ProfileRepository.columns[ProfileRepository.folderStartIndex][0], profile.folderStart);
		values.put(ProfileRepository.columns[ProfileRepository.folderEndIndex][0], profile.folderEnd);
		
		return values;
	}

	/**
	 * Columns are found by name, so the cursor's column order doesn't matter; any stored flag
	 * value other than 1 reads back as false.
	 */
	private static Profile fromCursor (Cursor c) {
		Profile profile = new Profile();
		profile.profileId = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.idIndex][0]));
		profile.name = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.nameIndex][0]));
		profile.camera = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.cameraIndex][0]));
		profile.namePrefix = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.namePrefixIndex][0]));
		profile.nameDigits = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.nameDigitsIndex][0]));
		profile.fileType = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.fileTypeIndex][0]));
		profile.srcPath = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.pathSrcIndex][0]));
		profile.destPath = c.getString(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.pathDestIndex][0]));				
		if (c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.nameContIndex][0])) == 1)
			profile.nameCont = true;
		else
			profile.nameCont = false;
		profile.nameNumber = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.nameNumberIndex][0]));
		if (c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.folderNumberContIndex][0])) == 1)
			profile.folderNumberCont = true;
		else
			profile.folderNumberCont = false;
		profile.folderNumber = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.folderNumberIndex][0]));
		profile.folderStart = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.folderStartIndex][0]));
		profile.folderEnd = c.getInt(c.getColumnIndex(ProfileRepository.columns[ProfileRepository.folderEndIndex][0]));
			
		return profile;
	}
	
	/**
	 * Appends every row in cursor order without clearing the lists first.
	 */
	private void load() {
		Cursor c = this.table.queryAll();
		// moveToFirst is false for an empty result, so nothing is added then.
		if (c.moveToFirst()) {
			do {
				Profile pro = ProfileRepository.fromCursor(c);
				this.profiles.add(pro);
				this.count ++;
				this.profileNames.add(pro.name);
				
			} while (c.moveToNext());
		}
		
		if ((c != null) && (!c.isClosed()))
			c.close();
	}
	
	public final void insertDefault() {
		Profile defProfile = new Profile();
		ContentValues values = ProfileRepository.toValues(defProfile);
		// Dropping the id, which is the unset 0 from a new Profile, lets the database assign one.
		values.remove(ProfileRepository.columns[ProfileRepository.idIndex][0]);
		this.table.insert(values);
		
		// The assigned id is recovered by looking the row up by its name and taking the first
		// match, so this relies on that name being unique in the table.
		Cursor c = this.table.query(ProfileRepository.columns[ProfileRepository.nameIndex][0], defProfile.name);
		c.moveToFirst();
		Profile newDefProfile = ProfileRepository.fromCursor(c);
		if ((c != null) && (!c.isClosed()))
			c.close();
		// Only the id is copied back; the other in-memory values already equal the stored ones.
		defProfile.profileId = newDefProfile.profileId;
		
		this.profiles.add(defProfile);
		this.profileNames.add(defProfile.name);
		this.count ++;
		
	}
	
	/**
	 * The row is deleted first, then both list entries at slot.
	 */
	public final void remove(int slot) {
		table.deleteById(profiles.get(slot).profileId);
		
		profiles.remove(slot);
		profileNames.remove(slot);
				
		// Kept equal to the size of both lists.
		count --;
	}
	
	/**
	 * Writes only the stored namenumber column; the Profile held in profiles keeps its old
	 * nameNumber.
	 */
	public final void setNameNumber(int profileIndex, int number) {
		table.updateColumn(ProfileRepository.columns[ProfileRepository.nameNumberIndex][0], number, profileIndex);
	}
	
	public final void replace(int index, Profile profile) {
		// Taking the id from the current entry makes the update target the same row, whatever id
		// the incoming profile carried.
		profile.profileId = profiles.get(index).profileId;
		profiles.set(index, profile);
		ContentValues values = ProfileRepository.toValues(profile);
		// Every column is rewritten; count is unchanged because the list size stays the same.
		this.table.update(values, profiles.get(index).profileId);
		profileNames.set(index, profile.name);
	}
	
	public final int getCount () {
		return this.count;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to count-1.
	 */
	public final Profile getProfile(int index) {
		return this.profiles.get(index);
	}
	
	/**
	 * Like setNameNumber, this updates only the stored column and not the in-memory Profile.
	 */
	public final void setFolderNumber (int profileIndex, int number) {
		table.updateColumn(columns[folderNumberIndex][0], number, profileIndex);
	}

}
