-- 演示数据: 代替平台的用户目录(user 表), 用户与 WEB-INF/shiro.ini 对应; branch 和 member 在工会 G02, admin 在 G01
REPLACE INTO `user` (loginname, username, sex, unitid, unitname, unionid, userState) VALUES
('admin', '管理员', '男', 'U01', '校工会', 'G01', '在职'),
('branch', '分工会审核员', '女', 'U02', '计算机学院', 'G02', '在职'),
('member', '张三', '男', 'U02', '计算机学院', 'G02', '在职');
