<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<body>
	<p>用户：${user.name}</p>
</body>
</html>
