package com.privofen.smartnetsync.database;

/**
 * Base of list rows that are not database rows (drawer menu entries).
 */
public class ListItem extends BaseRecord {
}
