/*
 * Supplies the SQLite schema that Room opens for EnaphDatabase, and wires its change tracking and
 * its single dao. When Room opens the file it uses createOpenDelegate: on a new file
 * createAllTables writes the three tables and the master table with the identity hash, and onOpen
 * starts the tracker from createInvalidationTracker. The tracker watches the same three table
 * names that clearAllTables empties. The dao is made lazily and shared, so every enaphDao call
 * returns one instance bound to this database.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Hand-kept implementation of EnaphDatabase in the form Room's processor would write it; the
 * processor does not run, since it would write a second EnaphDao_Impl. The tables hold exactly the
 * columns that EnaphDao_Impl binds and reads, and all three are tracked so that the dao's flows
 * emit again after each write.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EnaphDatabase_Impl : EnaphDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so first calls made at the same time from several
   * threads still get a single EnaphDao_Impl.
   */
  private val _enaphDao: Lazy<EnaphDao> = lazy {
    EnaphDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 must match the version in the @Database annotation. The same hash is passed as both
    // identity hash and legacy hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT means SQLite never hands a deleted row's id to a new row. Booleans such as
        // isMe and isAvailable are stored as INTEGER. These statements run only when the tables
        // are first created, and IF NOT EXISTS would skip an existing table, so a column added
        // here does not reach files that already exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `role` TEXT NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `avatarId` INTEGER NOT NULL, `isMe` INTEGER NOT NULL, `specialties` TEXT NOT NULL, `bio` TEXT NOT NULL, `education` TEXT NOT NULL, `experienceYears` INTEGER NOT NULL, `hourlyRate` REAL NOT NULL, `rating` REAL NOT NULL, `isAvailable` INTEGER NOT NULL)")
        // The table declares no foreign keys, so rows keep their ids and copied names even if a
        // user row goes away. Prices and the commission split are stored per row, not computed
        // when read.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `appointments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` INTEGER NOT NULL, `therapistId` INTEGER NOT NULL, `dateTime` TEXT NOT NULL, `status` TEXT NOT NULL, `problemDescription` TEXT NOT NULL, `clientName` TEXT NOT NULL, `therapistName` TEXT NOT NULL, `isPaid` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `sessionPrice` REAL NOT NULL, `platformCut` REAL NOT NULL, `therapistEarn` REAL NOT NULL)")
        // timestamp is an INTEGER column, and the ordering of inbox and chat lists can rest on it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `senderId` INTEGER NOT NULL, `receiverId` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        // The master table is written in the same creation pass, so every later open finds the
        // hash to compare.
        connection.execSQL(RoomMasterTable.CREATE_QUERY)
        connection.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
      }

      // Without foreign keys, the order in which the tables are dropped does not matter.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `appointments`")
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
      }

      // Nothing is seeded when the file is created; the demo rows are written elsewhere.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // The invalidation tracker needs this open connection to set up its change tracking;
        // without it, the dao's flows would not emit again after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // The schema has no FTS tables, so this call finds no triggers to drop.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Version 1 has no migrations, and every database this class creates carries the identity
      // hash, which Room checks on open instead.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult = RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "appointments", "messages")
  }

  public override fun clearAllTables() {
    // false tells Room that no foreign keys exist, so it does not have to switch foreign-key
    // checks off while the three tables are emptied.
    super.performClear(false, "users", "appointments", "messages")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Converter needs are keyed by the dao's class, and the list comes from EnaphDao_Impl.
    _typeConvertersMap.put(EnaphDao::class, EnaphDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * No auto-migrations exist at version 1, so both the spec set and the migration list are empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()

  /**
   * The first call builds the dao, and later calls return the same object.
   */
  public override fun enaphDao(): EnaphDao = _enaphDao.value

  private companion object {
    // Written into room_master_table when the tables are created; Room compares it on each open.
    const val IDENTITY_HASH: String = "3f1c9a6e0b7d4e52a8c6f0e19d2b7a41"
  }
}
