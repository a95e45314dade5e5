#!/usr/bin/env python3
"""Stand-in for the program's server side in client mode (sb.properties key "server").

A small XML-RPC server with one method, files.fetch(path), that returns the bytes of the file at
path (relative, "/" separators) under the served folder; brivomex.xmlrpc.Client.fetchFile calls it
for a file missing locally, e.g. a company logo "companies/<name>/logos/<file>".

    python3 stubs/xmlrpc_file_server.py --root /path/to/served/folder --port 8091
    sb.properties:  server=http://127.0.0.1:8091/RPC2
"""
import argparse
import os
import sys
from xmlrpc.client import Binary, Fault
from xmlrpc.server import SimpleXMLRPCServer


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--root", default=".", help="folder the files are served from")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8091)
    args = parser.parse_args()
    root = os.path.realpath(args.root)

    def fetch(path):
        full = os.path.realpath(os.path.join(root, path))
        if os.path.commonpath([root, full]) != root or not os.path.isfile(full):
            raise Fault(404, "no such file: %s" % path)
        with open(full, "rb") as f:
            data = f.read()
        print("served %s (%d bytes)" % (path, len(data)), flush=True)
        return Binary(data)

    server = SimpleXMLRPCServer((args.host, args.port), logRequests=False)
    server.register_function(fetch, "files.fetch")
    print("XML-RPC file server on http://%s:%d/RPC2 serving %s" % (args.host, args.port, root), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == "__main__":
    main()
