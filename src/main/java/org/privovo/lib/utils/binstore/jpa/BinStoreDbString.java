/*
 * Specializes the generic database binary store for string ids. Incoming ids are checked with
 * validateIdUuid but returned unchanged, and outgoing ids need no conversion.
 */
package org.privovo.lib.utils.binstore.jpa;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

public class BinStoreDbString extends BinStoreDb<String>
{
  public BinStoreDbString(DataSource ds, String tableName)
  {
    super(ds, tableName);
  }

  public BinStoreDbString(DataSource ds)
  {
    super(ds);
  }

  protected String convertIdIn(String id) throws IllegalArgumentException
  {
    validateIdUuid(id); // ids must be in UUID format
    return id;
  }

  protected String convertIdOut(String id)
  {
    return id;
  }

  protected void psSetId(PreparedStatement ps, int i, String id) throws SQLException
  {
    // Binds the id as text rather than as a UUID object.
    ps.setString(i, id);
  }
}
