/*
 * Declares the app's custom permission name as a string constant.
 */
package com.dramero.louyu;

public final class Manifest {
   public static final class permission {
		public static final String louyu="getui.permission.GetuiService.com.dramero.louyu";
   }
}
