/*
 * Stand-in for the app's Firebase: the realtime database (npm firebase-server) and, on the same
 * port, the two calls of the password sign-in service that the app makes: sign in, and change a
 * password. Accounts come from a JSON file of email -> password, kept in memory.
 *
 * node server.js PORT DATA_FILE ACCOUNTS_FILE
 */
const fs = require('fs');
const http = require('http');
const FirebaseServer = require('firebase-server');
const jwt = require('jwt-simple');

const [port, dataFile, accountsFile] = process.argv.slice(2);
const accounts = JSON.parse(fs.readFileSync(accountsFile, 'utf8'));

function answer(res, body) {
  res.writeHead(200, {'Content-Type': 'application/json'});
  res.end(JSON.stringify(body));
}

function refusal(email, password) {
  if (!(email in accounts)) {
    return {error: {code: 'INVALID_USER', message: 'Aucun compte pour ' + email}};
  }
  if (accounts[email] !== password) {
    return {error: {code: 'INVALID_PASSWORD', message: 'Mot de passe incorrect'}};
  }
  return null;
}

function signIn(params) {
  const email = params.get('email');
  const refused = refusal(email, params.get('password'));
  if (refused) {
    return refused;
  }
  const now = Math.floor(Date.now() / 1000);
  const auth = {uid: 'password:' + email, provider: 'password', email: email};
  // No secret is set on the database, so it takes any token that it can decode.
  const token = jwt.encode({v: 0, iat: now, exp: now + 86400, d: auth}, 'stand-in');
  return {token: token, uid: auth.uid, provider: 'password', password: {email: email}, expires: now + 86400};
}

function changePassword(email, params) {
  const refused = refusal(email, params.get('oldPassword'));
  if (refused) {
    return refused;
  }
  accounts[email] = params.get('password');
  return {status: 'ok'};
}

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => body += chunk);
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const params = new URLSearchParams(body);
    url.searchParams.forEach((value, key) => params.set(key, value));
    const user = url.pathname.match(/^\/v2\/[^/]+\/users\/([^/]+)\/password$/);
    if (/^\/v2\/[^/]+\/auth\/password$/.test(url.pathname)) {
      answer(res, signIn(params));
    } else if (user && req.method === 'PUT') {
      answer(res, changePassword(decodeURIComponent(user[1]), params));
    } else {
      res.writeHead(404);
      res.end();
    }
  });
});

server.listen(port, () => {
  const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
  new FirebaseServer({server: server}, 'localhost:' + port, data);
  console.log('Stand-in Firebase listening on http://localhost:' + port);
});
