/*
 * Base for database records, holding a package-visible index starting at 0.
 */
package com.privofen.smartnetsync.database;

public class BaseRecord {
    int index = 0;
}
