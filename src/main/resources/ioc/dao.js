var ioc = {
    conf: {
        type: "org.nutz.ioc.impl.PropertiesProxy",
        fields: {paths: ["custom/"]}
    },
    dataSource: {
        type: "org.nutz.dao.impl.SimpleDataSource",
        fields: {
            driverClassName: "org.mariadb.jdbc.Driver",
            jdbcUrl: {java: "$conf.get('db.url')"},
            username: {java: "$conf.get('db.username')"},
            password: {java: "$conf.get('db.password')"}
        }
    },
    dao: {
        type: "org.nutz.dao.impl.NutDao",
        args: [{refer: "dataSource"}]
    },
    fileUpload: {
        type: "org.nutz.mvc.upload.UploadAdaptor",
        singleton: false,
        args: [{java: "$conf.get('upload.dir')"}]
    }
};
