CREATE TABLE IF NOT EXISTS `user` (
    loginname VARCHAR(50) PRIMARY KEY,
    username VARCHAR(50),
    sex VARCHAR(10),
    unitid VARCHAR(50),
    unitname VARCHAR(100),
    unionid VARCHAR(50),
    userState VARCHAR(20),
    homeAddress VARCHAR(200),
    birthday VARCHAR(20)
)
