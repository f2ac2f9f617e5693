package org.privovo.lib.utils.binstore.jpa;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.privovo.lib.utils.binstore.BinNotFoundException;
import org.privovo.lib.utils.binstore.BinStoreAbstract;
import org.privovo.lib.utils.io.IoConsumer;
import org.privovo.lib.utils.io.IoFunction;

/**
 * DB BinStore which stores binaries in a database. Generates IDs in UUID string format.
 * <p>
 * Has two constructors: one with just a dataSource and one with a dataSource and tableName. To use schema names, use the
 * Dot-Notation here.
 * <p>
 * For DBs without blob support, you should consider refactoring this class and implement "Lazy Read" of the data: The
 * {@code PreparedStatement.getConnection()} can bet accessed for re-use to do commit the data later when read() is
 * called. Note that the connections are not thread save, so you have to work around that.
 */
public abstract class BinStoreDb<ID_TYPE> extends BinStoreAbstract {

    /**
     * The table name is inserted with String.format rather than bound, because identifiers cannot
     * be statement parameters. octet_length gives the size in bytes.
     */
    private static final String STM_INSERT_ID_GIVEN = "insert into %s (id, data) VALUES (?,?)";
    private static final String STM_INSERT_ID_GENERATE = "insert into %s (data) VALUES (?)";
    private static final String STM_STREAM = "select data from %s where id = ?";
    private static final String STM_SIZE = "select octet_length(data) from %s where id = ?";
    private static final String STM_EXIST = "select count(*) from %s where id = ?";
    private static final String STM_DELETE = "delete from %s where id = ?";
    private static final String STM_IDS = "select id from %s";
    private static final String STM_IDS_LIMIT = "select id from %s limit ?";

    protected String stmInsertIdGiven;
    protected String stmInsertIdGenerate;
    protected String stmStream;
    protected String stmSize;
    protected String stmExist;
    protected String stmDelete;
    protected String stmIds;
    protected String stmIdsLimit;
    private DataSource ds;
    private String tableName = "bin";

    /**
     * All statements are built once here from tableName. The operations use the resulting stm
     * fields.
     */
    public BinStoreDb(DataSource ds, String tableName) {
        this.tableName = tableName;
        this.ds = ds;
        initStatements();
    }

    public BinStoreDb(DataSource ds) {
        this(ds, "bin");
    }

    private void initStatements() {
        stmInsertIdGiven = String.format(STM_INSERT_ID_GIVEN, tableName);
        stmInsertIdGenerate = String.format(STM_INSERT_ID_GENERATE, tableName);
        stmStream = String.format(STM_STREAM, tableName);
        stmSize = String.format(STM_SIZE, tableName);
        stmExist = String.format(STM_EXIST, tableName);
        stmDelete = String.format(STM_DELETE, tableName);
        stmIds = String.format(STM_IDS, tableName);
        stmIdsLimit = String.format(STM_IDS_LIMIT, tableName);
    }

    @Override
    public boolean supportsPaths() {
        return false;
    }

    /**
     * A PreparedStatementExecutor is a lambda callback for building up an SQL PreparedStatement. Its execute-method
     * configures the statement, executes it and returns a result.
     */
    @FunctionalInterface
    protected interface PreparedStatementExecutor<T_RESULT> {
        T_RESULT execute(PreparedStatement ps) throws SQLException, IOException;
    }

    /**
     * Executes the given {@code sql} as PreparedStatement. The {@link PreparedStatementExecutor} callback is given
     * in order to configure the statement and get a result from it.
     * The statement will be either prepared as is (generateIds == false) or with setting the id column for generation
     * (generateIds == true).
     * <p>
     * Handles all the JDBC boilerplate like opening connections, watching for unexpected SQLExceptions and properly
     * closing connections and statements in the end.
     *
     * @param sql the sql statement to prepare and execute
     * @param generatedIds if the DB shall generate ids (and throw them back as the result)
     * @param pse (lambda) callback to configure the statement and export the result
     * @param <T> type of result
     * @return whatever the pse callback will give us
     * @throws IOException in case of any unexpected exception
     */
    protected <T> T executeStatement(String sql, boolean generatedIds, PreparedStatementExecutor<T> pse)
        throws IOException {
        T result = null;
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = ds.getConnection();
            // Generated keys are requested only when generatedIds is true. Every call in this
            // class passes false.
            ps = generatedIds ? con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : con.prepareStatement(sql);
            // Everything needed from a ResultSet must be read inside the callback, because the
            // statement and connection are closed in finally before the result is returned.
            result = pse.execute(ps);
        } catch (SQLException e) {
            // Only SQLException is wrapped. A BinNotFoundException thrown in the callback passes
            // through unchanged, since it is an IOException.
            throw new IOException("Failed to handle binary. " + e.getMessage(), e);
        } finally {
            // The statement is closed before its connection.
            closeQuiet(ps);
            closeQuiet(con);
        }
        return result;
    }

    /**
     * Converts an ID (BinStore definition spec'ed) to the internal type. Throws an IllegalArgumentException if the
     * name is not valid.
     * 
     * @param id the id to be used
     * @return the internal identified
     * @throws IllegalArgumentException if invalid
     */
    protected abstract ID_TYPE convertIdIn(String id) throws IllegalArgumentException;

    /**
     * Converts the internal ID into a String for outside usage.
     * 
     * @param idValue the internal id
     * @return a BinStore definition compliant id
     */
    protected abstract String convertIdOut(ID_TYPE idValue);

    /**
     * Translates the generic (pure JDBC) database id to the internal type and sets it for the prepared statement.
     * 
     * @param ps             the PreparedStatement to set the Id for
     * @param parameterIndex the index of the statement parameter to set
     * @param idTyped        the internal (typed) id to set
     * @throws SQLException in case of it fails (e.g. when the id type mismatches)
     */
    protected abstract void psSetId(PreparedStatement ps, int parameterIndex, ID_TYPE idTyped) throws SQLException;

    @Override
    public long size(String idString) throws IOException {
        ID_TYPE idTyped = convertIdIn(idString);
        return executeStatement(stmSize, false, ps -> {
            psSetId(ps, 1, idTyped);
            ResultSet rs = ps.executeQuery();
            // No row means no binary is stored under that id.
            if (!rs.next())
                throw new BinNotFoundException(idString);
            return rs.getLong(1);
        });
    }

    @Override
    public boolean exists(String idString) throws IOException {
        ID_TYPE idTyped = convertIdIn(idString);
        return executeStatement(stmExist, false, ps -> {
            psSetId(ps, 1, idTyped);
            ResultSet rs = ps.executeQuery();
            // A count greater than zero means the id is present. The next() check only covers an
            // empty result.
            return rs.next() ? rs.getLong(1) > 0 : false;
        });
    }

    @Override
    public void delete(String idString) throws IOException {
        ID_TYPE idTyped = convertIdIn(idString);
        int counter = executeStatement(stmDelete, false, ps -> {
            psSetId(ps, 1, idTyped);
            return ps.executeUpdate();
        });
        // An update count of 0 means no row matched the id, which is reported as a missing binary.
        if (counter == 0)
            throw new BinNotFoundException(idString);
    }

    @Override
    public void deleteQuiet(String idString) {
        try {
            ID_TYPE idTyped = convertIdIn(idString);
            // This is the same delete as in delete(), but the update count is ignored, so a
            // missing id stays silent.
            executeStatement(stmDelete, false, ps -> {
                psSetId(ps, 1, idTyped);
                return ps.executeUpdate();
            });
        } catch (IOException e) {
            // who cares
        }
    }

    @Override
    public List<String> ids(Integer limit) throws IOException, UnsupportedOperationException {
        // A null limit selects the statement without a parameter, so nothing is bound in that
        // case.
        String stm = limit == null ? stmIds : stmIdsLimit;
        return executeStatement(stm,false, ps -> {
            if (limit != null) {
                ps.setLong(1, limit);
            }
            ResultSet rs = ps.executeQuery();
            List<String> result = new ArrayList<>();
            while (rs.next()) {
                // Ids come back in the column's string form and are not passed through
                // convertIdOut.
                result.add(rs.getString(1));
            }
            return result;
        });
    }

    @Override
    public <R> R readStream(String idString, IoFunction<InputStream, R> ioFunction) throws IOException {
        ID_TYPE idTyped = convertIdIn(idString);
        return executeStatement(stmStream, false, ps -> {
            psSetId(ps, 1, idTyped);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw new BinNotFoundException(idString);
            // The blob stream depends on the open ResultSet, so the handler runs inside the
            // callback and the stream is closed before the statement and connection.
            try (InputStream is = rs.getBinaryStream(1)) {
                return ioFunction.apply(is);
            }
        });
    }

    @Override
    public <R> R readPath(String id, IoFunction<Path, R> pathHandler) throws IOException {
        // Path reads need a temporary file copy, so without tempFileBinStore this throws.
        if (tempFileBinStore == null)
            throw new UnsupportedOperationException(
                "BinStore doesn't support native path operation and there's no TempFileBinStore configured.");
        // The blob is copied into the temp store and the copy's path is handed to the handler. The
        // copy is deleted afterwards even when the handler throws.
        String tempStoreId = readStream(id, tempFileBinStore::write);
        try {
            return tempFileBinStore.readPath(tempStoreId, pathHandler);
        } finally {
            tempFileBinStore.deleteQuiet(tempStoreId);
        }
    }

    @Override
    public String write(InputStream is, String id) throws IOException, UnsupportedOperationException, IllegalArgumentException {
        // The id is converted before any connection is opened, so an id the subclass rejects fails
        // with IllegalArgumentException.
        ID_TYPE idTyped = convertIdIn(id);
        executeStatement(stmInsertIdGiven, false, ps -> {
            psSetId(ps, 1, idTyped);
            // The stream is read while the statement executes and is not closed here.
            ps.setBinaryStream(2, is);
            return ps.execute();
        });
        return id;
    }

    @Override
    public String write(InputStream is) throws IOException {
        // A UUID string is generated here and inserted like a given id, so the database's own key
        // generation is not used.
        String id = generateId();
        ID_TYPE idTyped = convertIdIn(id);
        executeStatement(stmInsertIdGiven, false, ps -> {
            psSetId(ps, 1, idTyped);
            ps.setBinaryStream(2, is);
            return ps.execute();
        });
        return id;
    }

    @Override
    public String write(IoConsumer<Path> consumerPath) throws IOException {
        // The consumer needs a real file, so without tempFileBinStore this throws.
        if (tempFileBinStore == null)
            throw new UnsupportedOperationException(
                "BinStore doesn't support native path operation and there's no TempFileBinStore configured.");
        // The consumer writes to a temporary file first. That file is streamed into the database
        // through write(InputStream), and the temporary copy is deleted whatever the outcome. The
        // database id is returned.
        String tempStoreId = tempFileBinStore.write(consumerPath);
        try {
            return tempFileBinStore.readStream(tempStoreId, this::write);
        } finally {
            tempFileBinStore.deleteQuiet(tempStoreId);
        }
    }
}
