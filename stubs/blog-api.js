// Stand-in for the blog API that the app calls at api.host: it serves the articles of a JSON data file.
// Usage: node stubs/blog-api.js [port] [file]   (by default 8080 and stubs/articles.json)
const http = require('http'), fs = require('fs'), path = require('path');
const port = Number(process.argv[2] || 8080);
const file = process.argv[3] || path.join(__dirname, 'articles.json');

function send(res, status, body) {
  res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  const articles = JSON.parse(fs.readFileSync(file, 'utf8')).articles;
  let m;
  if ((m = url.pathname.match(/^\/mainpage\/blog\/categories\/hot\/([^/]+)$/))) {
    const perPage = Number(url.searchParams.get('per_page') || articles.length);
    return send(res, 200, {articles: articles.filter(a => String(a.category) === m[1]).slice(0, perPage)
      .map(({id, title, summary, thumb, user}) => ({id, title, summary, thumb, user: {name: user.name}}))});
  }
  const article = (m = url.pathname.match(/^\/blog\/articles\/([^/]+)$/))
    && articles.find(a => String(a.id) === m[1] && a.user.name === url.searchParams.get('user'));
  if (article) return send(res, 200, {article});
  send(res, 404, {error: 'no article at ' + url.pathname});
}).listen(port, '127.0.0.1', () => console.log(`blog API stand-in on http://127.0.0.1:${port}, serving ${file}`));
