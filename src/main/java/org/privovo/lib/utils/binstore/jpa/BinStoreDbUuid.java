/*
 * Specializes the generic database binary store for java.util.UUID ids. Incoming strings become
 * UUIDs through validateIdUuid, toString turns them back into text, and they are bound as objects.
 */
package org.privovo.lib.utils.binstore.jpa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

public class BinStoreDbUuid extends BinStoreDb<UUID>
{
  public BinStoreDbUuid(DataSource ds, String tableName)
  {
    super(ds, tableName);
  }

  public BinStoreDbUuid(DataSource ds)
  {
    super(ds);
  }

  protected UUID convertIdIn(String id) throws IllegalArgumentException
  {
    return validateIdUuid(id);
  }

  protected String convertIdOut(UUID id)
  {
    return id.toString();
  }

  protected void psSetId(PreparedStatement ps, int i, UUID id) throws SQLException
  {
    // Passes the UUID object itself, leaving its SQL mapping to the JDBC driver.
    ps.setObject(i, id);
  }
}
