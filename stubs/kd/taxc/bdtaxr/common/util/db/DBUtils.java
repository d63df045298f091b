// Stand-in for the base tax module: plain SQL on one in-memory H2 database.
package kd.taxc.bdtaxr.common.util.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DBUtils {
    private static final String URL = "jdbc:h2:mem:taxc;DB_CLOSE_DELAY=-1";
    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(URL, "sa", "");
            runSchema(connection);
        }
        return connection;
    }

    /** Runs the project's DDL, the classpath resource /schema.sql, if there is one. */
    private static void runSchema(Connection conn) throws SQLException {
        String script;
        try (InputStream in = DBUtils.class.getResourceAsStream("/schema.sql")) {
            if (in == null) {
                return;
            }
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        try (Statement statement = conn.createStatement()) {
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
        }
    }

    public static List<Map<String, Object>> query(String dbRoute, String sql) {
        return query(sql);
    }

    public static synchronized List<Map<String, Object>> query(String sql) {
        try (Statement statement = connection().createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    row.put(metaData.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw toKDException(e);
        }
    }

    public static synchronized int[] executeBatch(String dbRoute, String sql, List<Object[]> params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            if (params == null || params.isEmpty()) {
                return new int[0];
            }
            for (Object[] values : params) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw toKDException(e);
        }
    }

    public static synchronized void execute(String sql) {
        try (Statement statement = connection().createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw toKDException(e);
        }
    }

    /** The next value of the table's id sequence, which starts at 1000. */
    public static synchronized long getLongId(String table) {
        String sequence = "SEQ_" + table.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
        try (Statement statement = connection().createStatement()) {
            statement.execute("create sequence if not exists " + sequence + " start with 1000");
            try (ResultSet resultSet = statement.executeQuery("select next value for " + sequence)) {
                resultSet.next();
                return resultSet.getLong(1);
            }
        } catch (SQLException e) {
            throw toKDException(e);
        }
    }

    /** For tests: drops everything and runs schema.sql again. */
    public static synchronized void reset() {
        try {
            Connection conn = connection();
            try (Statement statement = conn.createStatement()) {
                statement.execute("drop all objects");
            }
            runSchema(conn);
        } catch (SQLException e) {
            throw toKDException(e);
        }
    }

    private static KDException toKDException(SQLException e) {
        String code = isDuplicateKey(e) ? "bos.sQLDuplicateKey" : "bos.sQLException";
        return new KDException(e, new ErrorCode(code, e.getMessage()));
    }

    private static boolean isDuplicateKey(SQLException e) {
        for (SQLException next = e; next != null; next = next.getNextException()) {
            if ("23505".equals(next.getSQLState())) {
                return true;
            }
            if (next.getNextException() == next) {
                break;
            }
        }
        return false;
    }
}
