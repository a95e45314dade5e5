#!/usr/bin/env python3
"""Stand-in for the India lead URL (SBConstants.indiaLeadUrl), where Common.sendIndiaLead posts a
new company's details in the India edition.

It takes a form POST (application/x-www-form-urlencoded) of the CompanyDetails fields on any
path, logs them as one JSON line (to stdout and, with --log, to that file) and answers "ok".

    python3 stubs/india_lead_endpoint.py --port 8092 --log lead.log
    sb.properties:  india_edition=true and india_lead_url=http://127.0.0.1:8092/insert_india_lead/
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8092)
    parser.add_argument("--log", help="file the leads are appended to, one JSON line each")
    args = parser.parse_args()

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            fields = {k: v[0] if len(v) == 1 else v for k, v in parse_qs(body, keep_blank_values=True).items()}
            line = json.dumps({"path": self.path, "fields": fields}, ensure_ascii=False)
            print(line, flush=True)
            if args.log:
                with open(args.log, "a", encoding="utf-8") as f:
                    f.write(line + "\n")
            reply = b"ok"
            self.send_response(200)
            self.send_header("Content-Type", "text/plain")
            self.send_header("Content-Length", str(len(reply)))
            self.end_headers()
            self.wfile.write(reply)

        def log_message(self, format, *a):
            pass

    server = HTTPServer((args.host, args.port), Handler)
    print("India lead endpoint on http://%s:%d/" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
