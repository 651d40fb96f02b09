// Stand-in for the two outside servers that Back end talks to: the auth (sign-in) service and the
// manager service. It is not either real service: it keeps what it is sent in memory and answers
// from that. Ports and paths are read from src/main/resources/special.properties and
// manager.properties. Start: npm install --prefix stubs && node stubs/server.js
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const { WebSocketServer } = require('ws');

function readProperties(name) {
  const props = {};
  const text = fs.readFileSync(path.join(__dirname, '..', 'src', 'main', 'resources', name), 'utf8');
  for (const line of text.split(/\r?\n/)) {
    const m = /^\s*([^#!\s=]+)\s*=\s*(.*)$/.exec(line);
    if (m) props[m[1]] = m[2].trim();
  }
  return props;
}

const special = readProperties('special.properties');
const checkUrl = new URL(readProperties('manager.properties').auth_service_path);
const authUrl = new URL(special.auth_ip_port);
const managerUrl = new URL(special.manager_ip_port);

// "/api/v1/servs/{$serv_unid}" -> /^\/api\/v1\/servs\/([^/]+)$/
function template(p) {
  return new RegExp('^' + p.replace(/[.*+?^${}()|[\]\\]/g, '\\$&').replace(/\\\{\\\$serv_unid\\\}/g, '([^/]+)') + '$');
}

/******** auth service ********/
const tokens = new Map(); // atoken -> user_unid
const apisByUnid = new Map(); // user_unid -> apis as posted

function userOf(req) {
  return tokens.get(req.headers.authorization);
}

function login(req, body) {
  if (!body.serv_name) return [400, { ecode: 100400100, enote: '缺少serv_name' }];
  const user_unid = crypto.createHash('md5').update(String(body.serv_name)).digest('hex');
  const atoken = crypto.randomBytes(16).toString('hex');
  tokens.set(atoken, user_unid);
  return [200, { atoken, user_unid }];
}

function registerApis(req, body) {
  const user_unid = userOf(req);
  if (!user_unid) return [401, { ecode: 1004010001, enote: 'atoken无效或已过期' }];
  const apis = Array.isArray(body.apis) ? body.apis : [];
  apisByUnid.set(user_unid, apis);
  return [200, { apis }];
}

// a "{name}" segment of a kept path matches any one segment
function pathMatches(kept, asked) {
  const k = String(kept || '').split('/');
  const a = String(asked || '').split('/');
  return k.length === a.length && k.every((s, i) => s === a[i] || /^\{[^}]+\}$/.test(s));
}

function checkPerm(req, body) {
  const user_unid = userOf(req);
  if (!user_unid) return [401, { ecode: 100401000, enote: '认证失败' }];
  const api = (body.perm && body.perm.api) || {};
  for (const apis of apisByUnid.values()) {
    if (apis.some((k) => k.verb === api.verb && pathMatches(k.path, api.path))) return [200, { user_unid }];
  }
  return [403, { ecode: 1004010004, enote: '权限不足: ' + api.verb + ' ' + api.path }];
}

/******** manager service ********/
const registrations = new Map(); // serv_unid -> registration as posted
const connectUnids = new Set(); // connect_unids handed out in ws_url

function register(req, body) {
  registrations.set(body.serv_unid, body);
  return [200, body];
}

function wsUrl() {
  const connect_unid = crypto.randomBytes(16).toString('hex');
  connectUnids.add(connect_unid);
  return [200, { ws_url: 'ws://' + managerUrl.host + '/wsapi/v1/' + connect_unid }];
}

function onWsMessage(ws, connect_unid, data) {
  let request;
  try {
    request = JSON.parse(data);
  } catch (e) {
    console.log('WS %s 无法解析的消息: %s', connect_unid, data);
    return;
  }
  const keepAlive = request.command === 'get /wsapi/v1/' + connect_unid + '/keep_alive';
  ws.send(JSON.stringify({
    type: 'response',
    id: request.id,
    mts: Date.now(),
    code: keepAlive ? '200' : '404',
    emsg: keepAlive ? 'OK' : '未知的命令: ' + request.command,
    command: request.command,
  }));
}

/******** servers ********/
const routes = [
  [authUrl.port, 'POST', template(special.auth_login_url), login],
  [authUrl.port, 'POST', template(special.auth_api_url), registerApis],
  [checkUrl.port, 'POST', template(checkUrl.pathname), checkPerm],
  [managerUrl.port, 'POST', template(special.manager_register_url), register],
  [managerUrl.port, 'GET', template(special.manager_ws_url), wsUrl],
];

function serve(port) {
  const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8');
      console.log('%s :%s %s %s authorization=%s %s', new Date().toISOString(), port, req.method, req.url,
        req.headers.authorization || '-', text);
      const pathname = new URL(req.url, 'http://127.0.0.1').pathname;
      const route = routes.find(([p, m, re]) => p === port && m === req.method && re.test(pathname));
      let answer;
      if (!route) {
        answer = [404, { ecode: 100404000, enote: '未发现资源: ' + req.method + ' ' + pathname }];
      } else {
        let body = {};
        try {
          body = text ? JSON.parse(text) : {};
        } catch (e) {
          answer = [400, { ecode: 100400100, enote: '参数错误: ' + e.message }];
        }
        answer = answer || route[3](req, body);
      }
      res.writeHead(answer[0], { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(answer[1]));
    });
  });
  if (port === managerUrl.port) {
    const wss = new WebSocketServer({ noServer: true });
    server.on('upgrade', (req, socket, head) => {
      const m = /^\/wsapi\/v1\/([^/?]+)$/.exec(req.url);
      console.log('%s :%s WS %s', new Date().toISOString(), port, req.url);
      if (!m || !connectUnids.has(m[1])) {
        socket.end('HTTP/1.1 404 Not Found\r\nConnection: close\r\n\r\n');
        return;
      }
      wss.handleUpgrade(req, socket, head, (ws) => {
        ws.on('message', (data) => {
          console.log('%s WS %s <- %s', new Date().toISOString(), m[1], data);
          onWsMessage(ws, m[1], String(data));
        });
        ws.on('close', () => console.log('%s WS %s closed', new Date().toISOString(), m[1]));
      });
    });
  }
  server.listen(Number(port), '127.0.0.1', () => console.log('stand-in listening on 127.0.0.1:' + port));
}

new Set(routes.map((r) => r[0])).forEach(serve);
