/*
 * Room DAO for the game_account table, whose rows are keyed by uid. Writes replace rows or update
 * them by that key. Most list queries leave out rows whose is_delete is nonzero and put the latest
 * last_login_time first.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * 本地账号表 game_account
 */
@Dao
public interface AccoutDao {

    /**
     * A row whose uid is already stored is replaced whole rather than rejected. The returned long
     * is the SQLite row id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertAccount(GameAccountBean gameAccount);

    /**
     * Rows are matched by their uid primary key, and the int is the number of rows changed, so 0
     * means no uid matched.
     */
    @Update
    int updateAccount(GameAccountBean... gameAccount);

    @Update
    int updateAll(List<GameAccountBean> gameAccountBeans);

    @Query("delete from game_account where uid = :uid")
    void deleteAccountByUid(String uid);

    @Query("delete from game_account where account_type = :accountType")
    void deleteAccountByaccountType(String accountType);

    @Query("Select * From game_account ")
    List<GameAccountBean> getAccount();

    @Query("Select account From game_account where account= :account")
    List<String> getAccountByAccount(String account);

    @Query("Select * From game_account where is_delete = 0 order by last_login_time desc")
    List<GameAccountBean> getAccountByTimeSort();

    /**
     * This overload without an argument matches account_type -2 only and, unlike the overload
     * below it, keeps rows marked deleted.
     */
    @Query("Select * From game_account where account_type= -2")
    List<GameAccountBean> getAccountByType();

    @Query("Select * From game_account where account_type= :type and is_delete = 0 order by last_login_time desc")
    List<GameAccountBean> getAccountByType(String type);

    @Query("Select * From game_account where user_name= :phone")
    GameAccountBean getAccountToPhone(String phone);

    @Query("Select * From game_account where uid = :uid")
    GameAccountBean getAccountToUid(String uid);

    /**
     * This returns the row flagged current_login_account = 1 that is not deleted, or null if there
     * is none.
     */
    @Query("Select * From game_account where current_login_account= 1 and is_delete = 0")
    GameAccountBean getCurrentAccount();

    @Query("Select uid From game_account where account= :account and account_type =:account_type ")
    List<String> getGameAccountBeanByAccountAndType(String account, String account_type);

    @Query("Select uid From game_account where account= :account")
    List<String> getUidByAccount(String account);
}
