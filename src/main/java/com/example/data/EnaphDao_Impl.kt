/*
 * Maps three SQLite tables, users, appointments and messages, to and from User, Appointment and
 * Message objects through one RoomDatabase. Writes go through insert and update adapters built
 * once in the constructor. Each adapter binds every entity field to a fixed SQL statement in
 * column order and runs inside a write transaction. One-shot reads run on a read-only connection
 * and return one object or null, while Flow queries name the table they read so Room re-runs them
 * and emits a fresh result after each change to that table. Booleans are stored as 1 or 0 and read
 * back as a non-zero test.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds the database handle plus five reusable adapters, three for inserts and two for updates;
 * the query methods build their statements per call and share nothing with each other except the
 * database handle.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class EnaphDao_Impl(
  __db: RoomDatabase,
) : EnaphDao {
  /**
   * Every operation runs against this handle: performSuspending uses it for one-shot work and
   * createFlow uses it for observed queries.
   */
  private val __db: RoomDatabase

  /**
   * Shared by every insertUser call, so the users INSERT text and its binding order are defined
   * only once.
   */
  private val __insertAdapterOfUser: EntityInsertAdapter<User>

  /**
   * Shared by every insertAppointment call, so the appointments column list and bind positions
   * live in one place.
   */
  private val __insertAdapterOfAppointment: EntityInsertAdapter<Appointment>

  /**
   * Shared by every insertMessage call; it is the only way this class writes to the messages
   * table.
   */
  private val __insertAdapterOfMessage: EntityInsertAdapter<Message>

  /**
   * Used by updateUser; its statement rewrites every column of the row whose id matches the
   * entity.
   */
  private val __updateAdapterOfUser: EntityDeleteOrUpdateAdapter<User>

  /**
   * Used by updateAppointment; like the user adapter, it rewrites the whole row located by id.
   */
  private val __updateAdapterOfAppointment: EntityDeleteOrUpdateAdapter<Appointment>
  init {
    // The constructor builds all adapters eagerly, so each write method only has to bind values
    // and execute.
    this.__db = __db
    this.__insertAdapterOfUser = object : EntityInsertAdapter<User>() {
      // OR ABORT makes a constraint conflict, such as a duplicate key, cancel this statement and
      // raise an error instead of replacing the existing row. nullif(?, 0) turns an id of 0 into
      // NULL, which lets SQLite assign the key for a new User; any other id is stored exactly as
      // given.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `users` (`id`,`name`,`role`,`email`,`password`,`avatarId`,`isMe`,`specialties`,`bio`,`education`,`experienceYears`,`hourlyRate`,`rating`,`isAvailable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 14 must follow the column list in createQuery one for one. Adding a field
      // to User means extending the column list, the VALUES placeholders and these binds in the
      // same order.
      protected override fun bind(statement: SQLiteStatement, entity: User) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.role)
        statement.bindText(4, entity.email)
        statement.bindText(5, entity.password)
        statement.bindLong(6, entity.avatarId.toLong())
        // SQLite has no boolean type, so the flag is written as 1 for true and 0 for false; the
        // readers below turn any non-zero value back into true.
        val _tmp: Int = if (entity.isMe) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.specialties)
        statement.bindText(9, entity.bio)
        statement.bindText(10, entity.education)
        statement.bindLong(11, entity.experienceYears.toLong())
        // hourlyRate and rating are bound as REAL values, unlike the integer columns, which are
        // widened to Long before binding.
        statement.bindDouble(12, entity.hourlyRate)
        statement.bindDouble(13, entity.rating)
        val _tmp_1: Int = if (entity.isAvailable) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
      }
    }
    this.__insertAdapterOfAppointment = object : EntityInsertAdapter<Appointment>() {
      // Uses the same OR ABORT and nullif(?, 0) pattern as the users insert: an Appointment with
      // id 0 gets an assigned key, and a clash on any constraint throws instead of overwriting.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `appointments` (`id`,`clientId`,`therapistId`,`dateTime`,`status`,`problemDescription`,`clientName`,`therapistName`,`isPaid`,`paymentMethod`,`sessionPrice`,`platformCut`,`therapistEarn`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Appointment) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.clientId.toLong())
        statement.bindLong(3, entity.therapistId.toLong())
        // dateTime and status are stored as plain text. Nothing here parses or validates them, so
        // the format is whatever the caller supplies.
        statement.bindText(4, entity.dateTime)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.problemDescription)
        statement.bindText(7, entity.clientName)
        statement.bindText(8, entity.therapistName)
        // isPaid is stored as 1 or 0, matching the != 0 test used when appointments are read back.
        val _tmp: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindText(10, entity.paymentMethod)
        // sessionPrice, platformCut and therapistEarn are each written as the caller computed
        // them; this binding step derives none of them from the others.
        statement.bindDouble(11, entity.sessionPrice)
        statement.bindDouble(12, entity.platformCut)
        statement.bindDouble(13, entity.therapistEarn)
      }
    }
    this.__insertAdapterOfMessage = object : EntityInsertAdapter<Message>() {
      // Adds a single message row; as with the other inserts, an id of 0 becomes NULL so the key
      // is assigned on insert.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `messages` (`id`,`senderId`,`receiverId`,`text`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Message) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.senderId.toLong())
        statement.bindLong(3, entity.receiverId.toLong())
        statement.bindText(4, entity.text)
        // timestamp is already a Long and is bound without conversion, while the three id fields
        // are Ints widened with toLong().
        statement.bindLong(5, entity.timestamp)
      }
    }
    this.__updateAdapterOfUser = object : EntityDeleteOrUpdateAdapter<User>() {
      // Sets every column, id included, on the row selected by WHERE id. If no row has that id,
      // nothing changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `users` SET `id` = ?,`name` = ?,`role` = ?,`email` = ?,`password` = ?,`avatarId` = ?,`isMe` = ?,`specialties` = ?,`bio` = ?,`education` = ?,`experienceYears` = ?,`hourlyRate` = ?,`rating` = ?,`isAvailable` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        // Position 1 writes the id column itself. Because position 15 repeats the same value, the
        // stored key stays the same.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.role)
        statement.bindText(4, entity.email)
        statement.bindText(5, entity.password)
        statement.bindLong(6, entity.avatarId.toLong())
        val _tmp: Int = if (entity.isMe) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.specialties)
        statement.bindText(9, entity.bio)
        statement.bindText(10, entity.education)
        statement.bindLong(11, entity.experienceYears.toLong())
        statement.bindDouble(12, entity.hourlyRate)
        statement.bindDouble(13, entity.rating)
        val _tmp_1: Int = if (entity.isAvailable) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        // Position 15 fills the WHERE clause, which locates the existing row. An update therefore
        // cannot move a user to a different id.
        statement.bindLong(15, entity.id.toLong())
      }
    }
    this.__updateAdapterOfAppointment = object : EntityDeleteOrUpdateAdapter<Appointment>() {
      // Same whole-row rewrite as the users update: 13 SET placeholders, then one WHERE
      // placeholder, 14 binds in all.
      protected override fun createQuery(): String = "UPDATE OR ABORT `appointments` SET `id` = ?,`clientId` = ?,`therapistId` = ?,`dateTime` = ?,`status` = ?,`problemDescription` = ?,`clientName` = ?,`therapistName` = ?,`isPaid` = ?,`paymentMethod` = ?,`sessionPrice` = ?,`platformCut` = ?,`therapistEarn` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Appointment) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.clientId.toLong())
        statement.bindLong(3, entity.therapistId.toLong())
        statement.bindText(4, entity.dateTime)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.problemDescription)
        statement.bindText(7, entity.clientName)
        statement.bindText(8, entity.therapistName)
        val _tmp: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindText(10, entity.paymentMethod)
        statement.bindDouble(11, entity.sessionPrice)
        statement.bindDouble(12, entity.platformCut)
        statement.bindDouble(13, entity.therapistEarn)
        // Binding entity.id into the WHERE placeholder locates the row by the same id written in
        // position 1.
        statement.bindLong(14, entity.id.toLong())
      }
    }
  }

  /**
   * performSuspending(__db, false, true) runs the block on a writable connection inside a
   * transaction and suspends the caller until it finishes. The Long returned is the id of the
   * inserted row; after rows 1 to 4 exist, inserting a User with id 0 would normally return 5.
   */
  public override suspend fun insertUser(user: User): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfUser.insertAndReturnId(_connection, user)
    _result
  }

  /**
   * Follows the same write path as insertUser. A conflict under OR ABORT surfaces as an exception
   * from this suspend call, not as a special return value.
   */
  public override suspend fun insertAppointment(appointment: Appointment): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAppointment.insertAndReturnId(_connection, appointment)
    _result
  }

  /**
   * Returns the new message row id. Flows built on the messages table, such as
   * getMessagesBetweenUsers, re-emit after this commits.
   */
  public override suspend fun insertMessage(message: Message): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMessage.insertAndReturnId(_connection, message)
    _result
  }

  /**
   * handle binds the entity and executes the UPDATE once. The affected-row count is discarded, so
   * a caller cannot tell whether a row was changed or no row matched.
   */
  public override suspend fun updateUser(user: User): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfUser.handle(_connection, user)
  }

  /**
   * Any appointment Flow in this class re-emits after the update commits, because all of them
   * watch the appointments table.
   */
  public override suspend fun updateAppointment(appointment: Appointment): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAppointment.handle(_connection, appointment)
  }

  /**
   * createFlow re-runs the block whenever the users table is written and emits the new list; the
   * false argument means the read is not wrapped in a transaction. Rows come sorted by name in
   * ascending order.
   */
  public override fun getAllUsers(): Flow<List<User>> {
    val _sql: String = "SELECT * FROM users ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name on each run instead of being assumed from SELECT
        // *. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        // An empty table produces an empty list rather than null, so collectors always receive a
        // list.
        val _result: MutableList<User> = mutableListOf()
        while (_stmt.step()) {
          val _item: User
          val _tmpId: Int
          // The stored integer is read as 64-bit and narrowed to Int. A value above Int's range
          // would wrap, for example 2147483648 becomes -2147483648.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          // Any non-zero integer reads as true, not just 1; only 0 reads as false.
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          // Arguments are passed by position, so their order must match the parameter order of
          // User's constructor.
          _item = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns only rows whose role equals the literal 'THERAPIST', highest rating first. Rows with
   * equal ratings have no defined order between them.
   */
  public override fun getTherapists(): Flow<List<User>> {
    val _sql: String = "SELECT * FROM users WHERE role = 'THERAPIST' ORDER BY rating DESC"
    // Watches the whole users table, so a change to any user, not just a therapist, triggers a
    // re-query and a new emission.
    return createFlow(__db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        val _result: MutableList<User> = mutableListOf()
        while (_stmt.step()) {
          val _item: User
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          _item = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * performSuspending(__db, true, false) uses a read-only connection with no transaction. LIMIT 1
   * returns at most one row even if several have isMe = 1; without an ORDER BY, which of them
   * comes back is not fixed.
   */
  public override suspend fun getMyProfile(): User? {
    val _sql: String = "SELECT * FROM users WHERE isMe = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        val _result: User?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          _result = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Has no LIMIT, but only the first row is read because step is called once. The flow emits null
   * whenever no user has isMe = 1, such as right after clearAllIsMe commits, and re-emits on any
   * change to users.
   */
  public override fun getMyProfileFlow(): Flow<User?> {
    val _sql: String = "SELECT * FROM users WHERE isMe = 1"
    return createFlow(__db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        val _result: User?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          _result = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches email with SQL equality on the bound parameter, so the text must match the stored
   * value as SQLite compares it. LIMIT 1 returns one row even if several share the address.
   */
  public override suspend fun getUserByEmail(email: String): User? {
    val _sql: String = "SELECT * FROM users WHERE email = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite parameter positions start at 1, and this query has a single placeholder.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, email)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        val _result: User?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          _result = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single user by key on a read-only connection and returns null when no row has that
   * id.
   */
  public override suspend fun getUserById(id: Int): User? {
    val _sql: String = "SELECT * FROM users WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The Int id is widened to Long for binding; every Int fits, so no value is lost here.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsMe: Int = getColumnIndexOrThrow(_stmt, "isMe")
        val _columnIndexOfSpecialties: Int = getColumnIndexOrThrow(_stmt, "specialties")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfEducation: Int = getColumnIndexOrThrow(_stmt, "education")
        val _columnIndexOfExperienceYears: Int = getColumnIndexOrThrow(_stmt, "experienceYears")
        val _columnIndexOfHourlyRate: Int = getColumnIndexOrThrow(_stmt, "hourlyRate")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "isAvailable")
        val _result: User?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpIsMe: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMe).toInt()
          _tmpIsMe = _tmp != 0
          val _tmpSpecialties: String
          _tmpSpecialties = _stmt.getText(_columnIndexOfSpecialties)
          val _tmpBio: String
          _tmpBio = _stmt.getText(_columnIndexOfBio)
          val _tmpEducation: String
          _tmpEducation = _stmt.getText(_columnIndexOfEducation)
          val _tmpExperienceYears: Int
          _tmpExperienceYears = _stmt.getLong(_columnIndexOfExperienceYears).toInt()
          val _tmpHourlyRate: Double
          _tmpHourlyRate = _stmt.getDouble(_columnIndexOfHourlyRate)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpIsAvailable: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp_1 != 0
          _result = User(_tmpId,_tmpName,_tmpRole,_tmpEmail,_tmpPassword,_tmpAvatarId,_tmpIsMe,_tmpSpecialties,_tmpBio,_tmpEducation,_tmpExperienceYears,_tmpHourlyRate,_tmpRating,_tmpIsAvailable)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Highest id first, so rows with larger assigned keys appear earlier. The flow watches only
   * appointments, so a write that touches only users does not re-emit, and clientName and
   * therapistName come from the appointment row itself.
   */
  public override fun getAllAppointments(): Flow<List<Appointment>> {
    val _sql: String = "SELECT * FROM appointments ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("appointments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfTherapistId: Int = getColumnIndexOrThrow(_stmt, "therapistId")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfProblemDescription: Int = getColumnIndexOrThrow(_stmt, "problemDescription")
        val _columnIndexOfClientName: Int = getColumnIndexOrThrow(_stmt, "clientName")
        val _columnIndexOfTherapistName: Int = getColumnIndexOrThrow(_stmt, "therapistName")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfSessionPrice: Int = getColumnIndexOrThrow(_stmt, "sessionPrice")
        val _columnIndexOfPlatformCut: Int = getColumnIndexOrThrow(_stmt, "platformCut")
        val _columnIndexOfTherapistEarn: Int = getColumnIndexOrThrow(_stmt, "therapistEarn")
        // With no appointments the flow emits an empty list.
        val _result: MutableList<Appointment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Appointment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpClientId: Int
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId).toInt()
          val _tmpTherapistId: Int
          _tmpTherapistId = _stmt.getLong(_columnIndexOfTherapistId).toInt()
          val _tmpDateTime: String
          _tmpDateTime = _stmt.getText(_columnIndexOfDateTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpProblemDescription: String
          _tmpProblemDescription = _stmt.getText(_columnIndexOfProblemDescription)
          val _tmpClientName: String
          _tmpClientName = _stmt.getText(_columnIndexOfClientName)
          val _tmpTherapistName: String
          _tmpTherapistName = _stmt.getText(_columnIndexOfTherapistName)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          // Widening and narrowing mirror the insert: isPaid is stored as an integer and any
          // non-zero value maps to true.
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpSessionPrice: Double
          _tmpSessionPrice = _stmt.getDouble(_columnIndexOfSessionPrice)
          val _tmpPlatformCut: Double
          _tmpPlatformCut = _stmt.getDouble(_columnIndexOfPlatformCut)
          val _tmpTherapistEarn: Double
          _tmpTherapistEarn = _stmt.getDouble(_columnIndexOfTherapistEarn)
          _item = Appointment(_tmpId,_tmpClientId,_tmpTherapistId,_tmpDateTime,_tmpStatus,_tmpProblemDescription,_tmpClientName,_tmpTherapistName,_tmpIsPaid,_tmpPaymentMethod,_tmpSessionPrice,_tmpPlatformCut,_tmpTherapistEarn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters on clientId and keeps the highest-id-first order. A clientId with no rows yields an
   * empty list that updates when a matching appointment is inserted.
   */
  public override fun getAppointmentsForClient(clientId: Int): Flow<List<Appointment>> {
    val _sql: String = "SELECT * FROM appointments WHERE clientId = ? ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("appointments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The filter value is bound once when the flow is built. Each re-run of the block binds
        // the same clientId again on a newly prepared statement.
        _stmt.bindLong(_argIndex, clientId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfTherapistId: Int = getColumnIndexOrThrow(_stmt, "therapistId")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfProblemDescription: Int = getColumnIndexOrThrow(_stmt, "problemDescription")
        val _columnIndexOfClientName: Int = getColumnIndexOrThrow(_stmt, "clientName")
        val _columnIndexOfTherapistName: Int = getColumnIndexOrThrow(_stmt, "therapistName")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfSessionPrice: Int = getColumnIndexOrThrow(_stmt, "sessionPrice")
        val _columnIndexOfPlatformCut: Int = getColumnIndexOrThrow(_stmt, "platformCut")
        val _columnIndexOfTherapistEarn: Int = getColumnIndexOrThrow(_stmt, "therapistEarn")
        val _result: MutableList<Appointment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Appointment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpClientId: Int
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId).toInt()
          val _tmpTherapistId: Int
          _tmpTherapistId = _stmt.getLong(_columnIndexOfTherapistId).toInt()
          val _tmpDateTime: String
          _tmpDateTime = _stmt.getText(_columnIndexOfDateTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpProblemDescription: String
          _tmpProblemDescription = _stmt.getText(_columnIndexOfProblemDescription)
          val _tmpClientName: String
          _tmpClientName = _stmt.getText(_columnIndexOfClientName)
          val _tmpTherapistName: String
          _tmpTherapistName = _stmt.getText(_columnIndexOfTherapistName)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpSessionPrice: Double
          _tmpSessionPrice = _stmt.getDouble(_columnIndexOfSessionPrice)
          val _tmpPlatformCut: Double
          _tmpPlatformCut = _stmt.getDouble(_columnIndexOfPlatformCut)
          val _tmpTherapistEarn: Double
          _tmpTherapistEarn = _stmt.getDouble(_columnIndexOfTherapistEarn)
          _item = Appointment(_tmpId,_tmpClientId,_tmpTherapistId,_tmpDateTime,_tmpStatus,_tmpProblemDescription,_tmpClientName,_tmpTherapistName,_tmpIsPaid,_tmpPaymentMethod,_tmpSessionPrice,_tmpPlatformCut,_tmpTherapistEarn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as getAppointmentsForClient but filters on therapistId. Any write to appointments,
   * even for another therapist, causes a re-query.
   */
  public override fun getAppointmentsForTherapist(therapistId: Int): Flow<List<Appointment>> {
    val _sql: String = "SELECT * FROM appointments WHERE therapistId = ? ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("appointments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // therapistId is bound into the single WHERE placeholder at position 1.
        _stmt.bindLong(_argIndex, therapistId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfTherapistId: Int = getColumnIndexOrThrow(_stmt, "therapistId")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfProblemDescription: Int = getColumnIndexOrThrow(_stmt, "problemDescription")
        val _columnIndexOfClientName: Int = getColumnIndexOrThrow(_stmt, "clientName")
        val _columnIndexOfTherapistName: Int = getColumnIndexOrThrow(_stmt, "therapistName")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfSessionPrice: Int = getColumnIndexOrThrow(_stmt, "sessionPrice")
        val _columnIndexOfPlatformCut: Int = getColumnIndexOrThrow(_stmt, "platformCut")
        val _columnIndexOfTherapistEarn: Int = getColumnIndexOrThrow(_stmt, "therapistEarn")
        val _result: MutableList<Appointment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Appointment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpClientId: Int
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId).toInt()
          val _tmpTherapistId: Int
          _tmpTherapistId = _stmt.getLong(_columnIndexOfTherapistId).toInt()
          val _tmpDateTime: String
          _tmpDateTime = _stmt.getText(_columnIndexOfDateTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpProblemDescription: String
          _tmpProblemDescription = _stmt.getText(_columnIndexOfProblemDescription)
          val _tmpClientName: String
          _tmpClientName = _stmt.getText(_columnIndexOfClientName)
          val _tmpTherapistName: String
          _tmpTherapistName = _stmt.getText(_columnIndexOfTherapistName)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpSessionPrice: Double
          _tmpSessionPrice = _stmt.getDouble(_columnIndexOfSessionPrice)
          val _tmpPlatformCut: Double
          _tmpPlatformCut = _stmt.getDouble(_columnIndexOfPlatformCut)
          val _tmpTherapistEarn: Double
          _tmpTherapistEarn = _stmt.getDouble(_columnIndexOfTherapistEarn)
          _item = Appointment(_tmpId,_tmpClientId,_tmpTherapistId,_tmpDateTime,_tmpStatus,_tmpProblemDescription,_tmpClientName,_tmpTherapistName,_tmpIsPaid,_tmpPaymentMethod,_tmpSessionPrice,_tmpPlatformCut,_tmpTherapistEarn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the conversation in both directions between two users. For users 3 and 7 it matches
   * messages sent 3 to 7 and 7 to 3, oldest first. If both ids are equal, both clauses select the
   * same rows, so only messages a user sent to themself are returned.
   */
  public override fun getMessagesBetweenUsers(userAId: Int, userBId: Int): Flow<List<Message>> {
    // trimMargin removes everything up to each leading | and drops the blank first and last lines,
    // leaving plain SQL with four placeholders.
    val _sql: String = """
        |
        |        SELECT * FROM messages 
        |        WHERE (senderId = ? AND receiverId = ?) 
        |           OR (senderId = ? AND receiverId = ?) 
        |        ORDER BY timestamp ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding A, B, B, A fills the first pair as sender A to receiver B and the second pair as
        // the reverse. Swapping the last two binds would drop replies.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userAId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, userBId.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, userBId.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, userAId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfReceiverId: Int = getColumnIndexOrThrow(_stmt, "receiverId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<Message> = mutableListOf()
        // Rows arrive in ascending timestamp order. Messages with the same timestamp have no
        // defined order between them.
        while (_stmt.step()) {
          val _item: Message
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSenderId: Int
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId).toInt()
          val _tmpReceiverId: Int
          _tmpReceiverId = _stmt.getLong(_columnIndexOfReceiverId).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The Message constructor takes its arguments by position, in the order id, sender,
          // receiver, text, timestamp, as read above.
          _item = Message(_tmpId,_tmpSenderId,_tmpReceiverId,_tmpText,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every message the user sent or received, newest first. A message the user sent to
   * themself matches both conditions but appears once, because the OR selects each row at most
   * once.
   */
  public override fun getMessagesForUser(userId: Int): Flow<List<Message>> {
    val _sql: String = """
        |
        |        SELECT * FROM messages 
        |        WHERE senderId = ? OR receiverId = ? 
        |        ORDER BY timestamp DESC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same userId fills both placeholders, one for the sender test and one for the
        // receiver test.
        _stmt.bindLong(_argIndex, userId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfReceiverId: Int = getColumnIndexOrThrow(_stmt, "receiverId")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // A user with no messages gets an empty list, which refreshes when any message is
        // inserted.
        val _result: MutableList<Message> = mutableListOf()
        while (_stmt.step()) {
          val _item: Message
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSenderId: Int
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId).toInt()
          val _tmpReceiverId: Int
          _tmpReceiverId = _stmt.getLong(_columnIndexOfReceiverId).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = Message(_tmpId,_tmpSenderId,_tmpReceiverId,_tmpText,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With no WHERE clause, this clears the flag on every user row inside a write transaction.
   * Afterwards getMyProfile returns null and getMyProfileFlow emits null until some row is flagged
   * again.
   */
  public override suspend fun clearAllIsMe(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET isMe = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step executes the UPDATE. It returns no rows, so the step result is not checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the appointment with the given id inside a write transaction. An id with no row
   * deletes nothing and raises no error. Appointment flows re-emit after the commit.
   */
  public override suspend fun deleteAppointmentById(id: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM appointments WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The id fills the single WHERE placeholder before the statement is stepped once.
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports an empty converter list: every column maps to Int, Long, Double, String or Boolean,
   * and the binds and reads above convert these directly.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
