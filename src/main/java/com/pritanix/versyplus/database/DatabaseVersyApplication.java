package com.pritanix.versyplus.database;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.versyplus.database.db.DatabaseHelper;

/**
 * Application subclass that also prepares the database on start-up.
 */
public class DatabaseVersyApplication extends CommonApplication {
	
	 @Override
	 public void onCreate() {
	     // The parent must initialise first, since the helper is created after it.
	     super.onCreate();
	     // Create the database helper early so it is ready for use
	     DatabaseHelper.getInstance();
	 }
}
