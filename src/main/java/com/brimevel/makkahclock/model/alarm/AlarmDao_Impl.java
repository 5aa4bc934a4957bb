package com.brimevel.makkahclock.model.alarm;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmDao_Impl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AlarmModel> __insertionAdapterOfAlarmModel;

  private final EntityInsertionAdapter<AlarmModel> __insertionAbortAdapterOfAlarmModel;

  private final EntityDeletionOrUpdateAdapter<AlarmModel> __deletionAdapterOfAlarmModel;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarmModel = new EntityInsertionAdapter<AlarmModel>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so 0 means "no id yet" and is never stored
        // as a real key. REPLACE overwrites any existing row with the same id instead of failing.
        return "INSERT OR REPLACE INTO `alarmmodel` (`id`,`stringID`,`title`,`repeatMode`,`date`,`isOn`,`isScheduled`,`createdDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmModel value) {
        // Bind positions must follow the column order in createQuery: id, stringID, title,
        // repeatMode, date, isOn, isScheduled, createdDate.
        stmt.bindLong(1, value.getId());
        if (value.getStringID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStringID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getRepeatMode());
        stmt.bindLong(5, value.getDate());
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers treat any non-zero value as true.
        _tmp = value.isOn() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isScheduled() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getCreatedDate());
      }
    };
    this.__insertionAbortAdapterOfAlarmModel = new EntityInsertionAdapter<AlarmModel>(__db) {
      @Override
      public String createQuery() {
        // Same statement as the single-row adapter, but a key conflict aborts instead of replacing
        // the existing row.
        return "INSERT OR ABORT INTO `alarmmodel` (`id`,`stringID`,`title`,`repeatMode`,`date`,`isOn`,`isScheduled`,`createdDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getStringID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStringID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getRepeatMode());
        stmt.bindLong(5, value.getDate());
        final int _tmp;
        _tmp = value.isOn() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isScheduled() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getCreatedDate());
      }
    };
    this.__deletionAdapterOfAlarmModel = new EntityDeletionOrUpdateAdapter<AlarmModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the other fields of the passed model are ignored. An id
        // with no row deletes nothing and does not throw.
        return "DELETE FROM `alarmmodel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final AlarmModel alarmModel) {
    // This blocking call must not run on a thread that is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarmModel.insert(alarmModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final AlarmModel... alarmModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflict throws before setTransactionSuccessful, so endTransaction rolls back the whole
      // batch and none of the alarms are kept.
      __insertionAbortAdapterOfAlarmModel.insert(alarmModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AlarmModel alarmModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAlarmModel.handle(alarmModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AlarmModel> getAll() {
    final String _sql = "SELECT `alarmmodel`.`id` AS `id`, `alarmmodel`.`stringID` AS `stringID`, `alarmmodel`.`title` AS `title`, `alarmmodel`.`repeatMode` AS `repeatMode`, `alarmmodel`.`date` AS `date`, `alarmmodel`.`isOn` AS `isOn`, `alarmmodel`.`isScheduled` AS `isScheduled`, `alarmmodel`.`createdDate` AS `createdDate` FROM alarmmodel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal, and the cursor is closed before the pooled
    // statement is released. Both happen in finally, even if the mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index lookup throws if the named column is missing, so a schema change fails here
      // rather than returning wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStringID = CursorUtil.getColumnIndexOrThrow(_cursor, "stringID");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatMode");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      // The list is pre-sized to the row count. With no rows this returns an empty list, never
      // null.
      final List<AlarmModel> _result = new ArrayList<AlarmModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpStringID;
        // getString returns null for a NULL column, which matches the null binding used on insert.
        _tmpStringID = _cursor.getString(_cursorIndexOfStringID);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpRepeatMode;
        _tmpRepeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOn);
        // Any non-zero value, not only 1, is read as true.
        _tmpIsOn = _tmp != 0;
        final boolean _tmpIsScheduled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsScheduled);
        _tmpIsScheduled = _tmp_1 != 0;
        final long _tmpCreatedDate;
        _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
        _item = new AlarmModel(_tmpId,_tmpStringID,_tmpTitle,_tmpRepeatMode,_tmpDate,_tmpIsOn,_tmpIsScheduled,_tmpCreatedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AlarmModel> loadAllByIds(final int[] alarmIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    // Reading by column name means "*" works here only while the table keeps these eight column
    // names.
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM alarmmodel WHERE id IN (");
    final int _inputSize = alarmIds.length;
    // One placeholder is added per id. For example, three ids give "IN (?,?,?)". Very long arrays
    // can exceed SQLite's limit on bound parameters.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indexes are 1-based and follow the array order.
    int _argIndex = 1;
    for (int _item : alarmIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // There is no ORDER BY, so the result order need not match the id order. Duplicate ids still
    // return each row once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStringID = CursorUtil.getColumnIndexOrThrow(_cursor, "stringID");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatMode");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final List<AlarmModel> _result = new ArrayList<AlarmModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmModel _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpStringID;
        _tmpStringID = _cursor.getString(_cursorIndexOfStringID);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpRepeatMode;
        _tmpRepeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOn);
        _tmpIsOn = _tmp != 0;
        final boolean _tmpIsScheduled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsScheduled);
        _tmpIsScheduled = _tmp_1 != 0;
        final long _tmpCreatedDate;
        _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
        _item_1 = new AlarmModel(_tmpId,_tmpStringID,_tmpTitle,_tmpRepeatMode,_tmpDate,_tmpIsOn,_tmpIsScheduled,_tmpCreatedDate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlarmModel loadById(final int alarmId) {
    final String _sql = "SELECT `alarmmodel`.`id` AS `id`, `alarmmodel`.`stringID` AS `stringID`, `alarmmodel`.`title` AS `title`, `alarmmodel`.`repeatMode` AS `repeatMode`, `alarmmodel`.`date` AS `date`, `alarmmodel`.`isOn` AS `isOn`, `alarmmodel`.`isScheduled` AS `isScheduled`, `alarmmodel`.`createdDate` AS `createdDate` FROM alarmmodel WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alarmId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStringID = CursorUtil.getColumnIndexOrThrow(_cursor, "stringID");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatMode");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isOn");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final AlarmModel _result;
      // Only the first matching row is read. Null is returned when no alarm has this id, so
      // callers must handle a null result.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpStringID;
        _tmpStringID = _cursor.getString(_cursorIndexOfStringID);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpRepeatMode;
        _tmpRepeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOn);
        _tmpIsOn = _tmp != 0;
        final boolean _tmpIsScheduled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsScheduled);
        _tmpIsScheduled = _tmp_1 != 0;
        final long _tmpCreatedDate;
        _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
        _result = new AlarmModel(_tmpId,_tmpStringID,_tmpTitle,_tmpRepeatMode,_tmpDate,_tmpIsOn,_tmpIsScheduled,_tmpCreatedDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
