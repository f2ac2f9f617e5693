/*
 * Stores binary content in a database table under long ids that the database generates on insert,
 * and converts ids between strings and Long for the inherited BinStoreDb operations.
 */
package org.privovo.lib.utils.binstore.jpa.lon;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.privovo.lib.utils.binstore.jpa.BinStoreDb;

public class BinStoreDbLong extends BinStoreDb<Long>{

  public BinStoreDbLong(DataSource dataSource, String tableName){
    super(dataSource, tableName);
  }

  public BinStoreDbLong(DataSource dataSource){
    super(dataSource);
  }

  /**
   * Null, non-numeric or out-of-range text, such as "4x" or a value above Long.MAX_VALUE, becomes
   * IllegalArgumentException, while "42" yields 42L.
   */
  @Override
  protected Long convertIdIn(String id) throws IllegalArgumentException{
    try{
      return Long.parseLong(id);
    }catch(NumberFormatException | NullPointerException e){
      throw new IllegalArgumentException("Id must be a valid Long.", e);
    }
  }

  @Override
  protected String convertIdOut(Long id){
    return id.toString();
  }

  @Override
  protected void psSetId(PreparedStatement ps, int index, Long id) throws SQLException{
    ps.setLong(index, id);
  }

  /**
   * Not supported, use {@link #write(InputStream)}
   */
  @Override
  public String write(InputStream is, String id)
      throws IOException, UnsupportedOperationException, IllegalArgumentException{
    throw new UnsupportedOperationException("BinStoreDbLong doesn't support given ids.");
  }

  /**
   * Binds the stream as parameter 1 and reads the generated key from the first column of
   * getGeneratedKeys, returning it as decimal text, for example "17".
   */
  @Override
  public String write(InputStream is) throws IOException{
    return executeStatement(stmInsertIdGenerate, true, ps -> {
      ps.setBinaryStream(1, is);
      ps.execute();
      ResultSet rs = ps.getGeneratedKeys();
      rs.next();
      return rs.getLong(1);
    }).toString();
  }

}
