/*
 * Database-backed binary store whose ids stay strings. An incoming id must pass validateIdUuid and
 * is then used unchanged.
 */
package org.privovo.lib.utils.binstore.jpa.string;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.privovo.lib.utils.binstore.jpa.BinStoreDb;

public class BinStoreDbString extends BinStoreDb<String>{

  public BinStoreDbString(DataSource dataSource, String tableName){
    super(dataSource, tableName);
  }

  public BinStoreDbString(DataSource dataSource){
    super(dataSource);
  }

  /**
   * The return value of validateIdUuid is dropped, so only its exception matters and the caller's
   * own spelling of the id is kept.
   */
  @Override
  protected String convertIdIn(String id) throws IllegalArgumentException{
    validateIdUuid(id);
    return id;
  }

  @Override
  protected String convertIdOut(String id){
    return id;
  }

  @Override
  protected void psSetId(PreparedStatement ps, int index, String id) throws SQLException{
    ps.setString(index, id);
  }
}
