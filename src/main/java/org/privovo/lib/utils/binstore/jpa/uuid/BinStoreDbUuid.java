/*
 * Database-backed binary store keyed by UUID. String ids become UUID through validateIdUuid and
 * are turned back with toString.
 */
package org.privovo.lib.utils.binstore.jpa.uuid;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.privovo.lib.utils.binstore.jpa.BinStoreDb;

public class BinStoreDbUuid extends BinStoreDb<UUID>{

  public BinStoreDbUuid(DataSource dataSource, String tableName){
    super(dataSource, tableName);
  }

  public BinStoreDbUuid(DataSource dataSource){
    super(dataSource);
  }

  @Override
  protected UUID convertIdIn(String id) throws IllegalArgumentException{
    return validateIdUuid(id);
  }

  @Override
  protected String convertIdOut(UUID id){
    return id.toString();
  }

  /**
   * setObject passes the UUID object itself, so the JDBC driver decides how it maps to the id
   * column.
   */
  @Override
  protected void psSetId(PreparedStatement ps, int index, UUID id) throws SQLException{
    ps.setObject(index, id);
  }

}
