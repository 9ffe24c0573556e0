<%-- Stand-in application page: the data source of an application is bound at java:comp/env/jdbc/<context>. --%>
<%@ page import="java.sql.Connection, java.sql.DatabaseMetaData, javax.naming.InitialContext, javax.sql.DataSource" %>
<%
    String jndiName = "java:comp/env/jdbc" + request.getContextPath();
    String database;
    try {
        DataSource dataSource = (DataSource) new InitialContext().lookup(jndiName);
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            database = meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion() + " at " + meta.getURL();
        }
    } catch (Exception e) {
        database = "not reachable: " + e;
    }
%>
<html>
<head><title>Stand-in application</title></head>
<body>
<h1>Stand-in application</h1>
<p>Running at <%= request.getContextPath() %>.</p>
<p>Data source <%= jndiName %>: <%= database %></p>
</body>
</html>
