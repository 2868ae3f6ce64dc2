/*
 * Key name constants grouped by role; the student and teacher site URL keys have the same value.
 */
package com.example.util;

public class ServerKeys {

	public class StudentInfoKey{
		
		//学校站点的url
		public static final String SCHOOL_SITE_URL = "siteurl";
	}
	
	public class TeacherInfoKey{
		
		//学校站点的url
		public static final String SCHOOL_SITE_URL = "siteurl";
	}
	
}
