"""Stand-in for the invoicing backend, which can't be had here: serves the three endpoints that
ApiFactory calls from data.json, read anew on every request. python3 stubs/backend.py [port]"""
import json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
tasks = []


class Handler(BaseHTTPRequestHandler):
    def reply(self, body):
        raw = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        if url.path == "/user":
            return self.reply({"company_info": data["company"]})
        now, size, page = int(time.time()), data["page_size"], int(query["page"][0])
        drafts = [dict(d, create_time=now - d["age"]) for d in data["drafts"] if str(d["status"]) == query["status"][0]]
        self.reply({"items": drafts[(page - 1) * size:page * size], "page_size": size,
                    "no_finish_task_id": tasks[-1] if tasks else None})

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        tasks.append("task-%d-%s" % (len(tasks) + 1, form["ids"][0].replace(" ", "")))
        self.reply(tasks[-1])


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
