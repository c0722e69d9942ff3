package com.dc.angry.plugin_log.db;

import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;

import java.util.List;

/**
 * The rows of one logger's store. Sent rows are only marked deleted; clean removes them later.
 */
@Dao
public interface ILogDao {

    @Insert
    void insert(Element element);

    /** Removes the rows marked deleted and those older than 30 days; gives how many went. */
    @Query("DELETE FROM [log_table] WHERE [is_deleted] = 1 OR STRFTIME ('%s', 'now') * 1000 - [insert_time] > 2592000000")
    int clean();

    @Query("UPDATE [log_table] SET [is_deleted] = 1 WHERE [id] IN (:ids)")
    void deleteElementsLogical(List<Long> ids);

    /** The 100 newest rows not marked deleted. */
    @Query("SELECT * FROM [log_table] WHERE [is_deleted] = 0 ORDER BY [id] DESC LIMIT 100")
    Element[] getElements();

    /**
     * One stored record: its JSON text and the time it was stored, in milliseconds.
     */
    @Entity(tableName = "log_table")
    class Element {
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
        public long id;

        @ColumnInfo(name = "content")
        public String content;

        @ColumnInfo(name = "insert_time")
        public long insert_time;

        @ColumnInfo(name = "is_deleted")
        public boolean is_deleted;

        public Element(String content, long insert_time) {
            this.content = content;
            this.insert_time = insert_time;
        }
    }
}
