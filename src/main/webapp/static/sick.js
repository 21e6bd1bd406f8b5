// 大病互助各页面共用: 向处理器提交, 把 Result 的数据显示为表格, code 不为 0 时显示 msg
var base = document.currentScript.src.replace(/\/static\/sick\.js$/, '');

function $(id) {
    return document.getElementById(id);
}

function call(url, data, done) {
    var body = data;
    if (!(data instanceof FormData)) {
        body = new URLSearchParams();
        for (var k in data) if (data[k] != null && data[k] !== '') body.append(k, data[k]);
    }
    fetch(base + url, {method: 'POST', body: body, headers: {'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.json(); })
        .then(function (re) { re.code === 0 ? done && done(re.data) : alert(re.msg || '无权操作'); });
}

function fields(form) {
    var data = Object.assign({}, form.row);
    new FormData(form).forEach(function (v, k) { data[k] = v; });
    return data;
}

function esc(v) {
    return v == null ? '' : String(v).replace(/&/g, '&amp;').replace(/</g, '&lt;');
}

// cols: [[键, 标题]]; actions: [[按钮, function (row)]]
function table(el, rows, cols, actions) {
    el.innerHTML = '<tr>' + cols.map(function (c) { return '<th>' + c[1] + '</th>'; }).join('') + '<th></th></tr>'
        + rows.map(function (row, i) {
            return '<tr>' + cols.map(function (c) { return '<td>' + esc(row[c[0]]) + '</td>'; }).join('') + '<td>'
                + (actions || []).map(function (a, j) { return '<button data-row="' + i + '" data-act="' + j + '">' + a[0] + '</button>'; }).join('')
                + '</td></tr>';
        }).join('');
    el.onclick = function (e) {
        var b = e.target.dataset;
        if (b.act) actions[b.act][1](rows[b.row]);
    };
}

// 查询表单 form 提交到分页的 url, 在表单后显示表格和翻页; 返回重新加载的函数
function pager(form, url, cols, actions) {
    form.insertAdjacentHTML('afterend', '<table border="1"></table><div></div>');
    var grid = form.nextElementSibling, nav = grid.nextElementSibling, pageNumber = 1;
    function load(n) {
        pageNumber = n || pageNumber;
        call(url, Object.assign(fields(form), {pageNumber: pageNumber}), function (p) {
            table(grid, p.list, cols, actions);
            nav.innerHTML = '共 ' + p.totalCount + ' 条, 第 ' + p.pageNo + '/' + p.totalPage + ' 页 <button>上一页</button><button>下一页</button>';
            nav.children[0].onclick = function () { load(Math.max(1, p.pageNo - 1)); };
            nav.children[1].onclick = function () { load(Math.min(p.totalPage, p.pageNo + 1)); };
        });
    }
    form.onsubmit = function (e) { e.preventDefault(); load(1); };
    load(1);
    return load;
}

// 把行填入表单, 提交时连同行的其他字段
function fill(form, row) {
    form.row = row;
    for (var k in row) if (form.elements[k]) form.elements[k].value = row[k] == null ? '' : row[k];
    form.hidden = false;
}

function edit(form, row, url, done) {
    fill(form, row);
    form.onsubmit = function (e) { e.preventDefault(); call(url, fields(form), function (d) { form.hidden = true; done(d); }); };
}

function upload(url, input, done) {
    var data = new FormData();
    data.append('file', input.files[0]);
    call(url, data, done);
}

function download(url, form) {
    location.href = base + url + '?' + new URLSearchParams(fields(form));
}
