# Stand-in for the app's backend API server, which can't be had; written from the
# calls the app makes. It serves everything from data.json beside this script
# (and downloads from the files/ folder next to it). Standard library only.
#
# Usage: python3 stubs/server/api_server.py [--port 8866] [--host 127.0.0.1] [--data path]
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, "files")
TYPES = {".apk": "application/vnd.android.package-archive", ".png": "image/png"}
DATA = {}


def version_tuple(v):
    parts = []
    for p in str(v).strip().split("."):
        parts.append(int(p) if p.isdigit() else 0)
    return parts


def older(a, b):
    """True if dotted version a < b (missing parts count as 0)."""
    x, y = version_tuple(a), version_tuple(b)
    n = max(len(x), len(y))
    return x + [0] * (n - len(x)) < y + [0] * (n - len(y))


def same(rule_value, value):
    return rule_value is None or rule_value == "*" or str(rule_value).lower() == str(value).lower()


def find_product(brand, model, memory=None, space=None, full=False):
    for p in DATA.get("products", []):
        r = p.get("rule", {})
        if not (same(r.get("brand"), brand) and same(r.get("model"), model)):
            continue
        if full:
            if not same(r.get("memory"), memory):
                continue
            rs = r.get("space")
            if rs not in (None, "*") and int(rs) != space:
                continue
        return p
    return None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def absolute(self, url):
        if isinstance(url, str) and url.startswith("/"):
            host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
            return "http://" + host + url
        return url

    def reply(self, code, msg="success", data=None, status=200):
        body = json.dumps({"code": code, "msg": msg, "data": data}, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.reply(404, "not found", None, status=404)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path.rstrip("/") or "/"
        if path.startswith("/files/"):
            return self.send_file(unquote(path[len("/files/"):]))
        route = {"/banner/list": self.banner_list, "/app/checkUpdate": self.check_update,
                 "/product/id": self.product_id, "/product/match": self.product_match,
                 "/coupons": self.coupons, "/statistics": self.statistics}.get(path)
        if route is None:
            return self.not_found()
        route(q)

    def banner_list(self, q):
        banners = DATA.get("banners", {}).get(q.get("key", ""))
        if not banners:
            return self.reply(1, "no banners for key")
        self.reply(0, data=[{"name": b["name"], "image": self.absolute(b["image"]),
                             "url": self.absolute(b["url"])} for b in banners])

    def check_update(self, q):
        app, version = DATA.get("apps", {}).get(q.get("appName", "")), q.get("version", "")
        if app is None:
            return self.reply(1, "unknown app")
        if not version:
            return self.reply(1, "missing version")
        if not older(version, app["version"]):
            return self.reply(1, "already latest")
        self.reply(0, data={"version": app["version"], "content": app["content"],
                            "optionType": int(app["optionType"]), "appUrl": self.absolute(app["appUrl"])})

    def product_id(self, q):
        p = find_product(q.get("brand", ""), q.get("model", ""))
        self.reply(0, data={"productId": p["productId"]} if p else None)

    def product_match(self, q):
        try:
            space = int(q.get("space", ""))
        except ValueError:
            return self.reply(1, "bad space")
        p = find_product(q.get("brand", ""), q.get("model", ""), q.get("memory", ""), space, full=True)
        self.reply(0, data={"productId": p["productId"]} if p else None)

    def coupons(self, q):
        try:
            pid = int(q.get("productId", ""))
        except ValueError:
            pid = None
        for p in DATA.get("products", []):
            if pid is not None and p.get("productId") == pid and p.get("coupon"):
                c = p["coupon"]
                return self.reply(0, data={k: str(c[k]) for k in ("deviceType", "devicePrice", "price", "link")})
        self.reply(1, "no coupons for product")

    def statistics(self, q):
        s = DATA.get("statistics", {})
        self.reply(0, data={k: int(s.get(k, 0)) for k in ("totalUsers", "totalFiles", "totalAmounts")})

    def send_file(self, name):
        full = os.path.join(FILES_DIR, name)
        if not name or "/" in name or "\\" in name or ".." in name or not os.path.isfile(full):
            return self.not_found()
        self.send_response(200)
        self.send_header("Content-Type", TYPES.get(os.path.splitext(name)[1].lower(), "application/octet-stream"))
        self.send_header("Content-Length", str(os.path.getsize(full)))
        self.end_headers()
        with open(full, "rb") as f:
            while chunk := f.read(8192):
                self.wfile.write(chunk)


def main():
    ap = argparse.ArgumentParser(description="stand-in for the app's backend API server")
    ap.add_argument("--port", type=int, default=8866)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("api stand-in listening on http://%s:%d/" % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
