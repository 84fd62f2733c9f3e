#!/usr/bin/env python3
# stubs/server: a small working replacement for the app's backend, which can't be had.
# One program, Python 3 standard library only. Start: python3 stubs/server/server.py [--port N]
# (or env WAIMAI_PORT; default 18080). It listens on 127.0.0.1, prints one line when ready and
# exits cleanly on SIGTERM. The app reaches it through the JVM HTTP proxy (http.proxyHost/Port),
# so requests carry absolute URIs for any of the hosts the code names; only the path counts.
# State lives in memory, loaded at start from data.json beside this file. Every reply is computed
# from that state and the request (docs/api.md gives the names and JSON shapes). Alipay and
# WeChat Pay are a billing service: their trades get signed parameters and are never marked paid.
import base64, binascii, hashlib, json, math, os, re, secrets, signal, sys, threading, time, traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PAGESIZE = 10
TIME_KEYS = {"dateline", "stime", "ltime", "time", "o_time", "reply_time", "used_time"}
LOCK = threading.Lock()
S = {}        # the whole state
FILES = {}    # uploaded files: path under attachs/ -> (content type, bytes)
APIS = {}

class ApiError(Exception):
    def __init__(self, message, code="1"):
        Exception.__init__(self, message)
        self.code = code

def api(name):
    def reg(fn):
        APIS[name] = fn
        return fn
    return reg


# ---------------------------------------------------------------- helpers
def now():
    return int(time.time())

def num(v, default=0.0):
    try:
        return float(str(v).strip().replace("￥", "").replace("¥", ""))
    except (TypeError, ValueError):
        return default

def inum(v, default=0):
    f = num(v, None)
    return default if f is None or not abs(f) < 1e15 else int(f)

def money(x):
    return "%.2f" % (x + 1e-9)

def sha(pw):
    return hashlib.sha256(str(pw).encode("utf-8")).hexdigest()

def page_of(rows, data):
    if "page" not in data:
        return rows
    p = max(1, inum(data.get("page"), 1))
    return rows[(p - 1) * PAGESIZE:p * PAGESIZE]

def new_id(table, key):
    return max([r[key] for r in S[table]] + [0]) + 1

def find(table, key, value):
    for r in S[table]:
        if str(r.get(key)) == str(value):
            return r
    return None

def distance_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(num(lat1)), math.radians(num(lat2))
    dp, dl = p2 - p1, math.radians(num(lng2) - num(lng1))
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))

def add_log(table, uid, number, intro):
    S[table].insert(0, {"log_id": new_id(table, "log_id"), "uid": uid, "number": number,
                        "intro": intro, "dateline": now()})

def add_money(user, amount, intro):
    user["money"] = round(user["money"] + amount, 2)
    add_log("money_logs", user["uid"], ("+" if amount >= 0 else "-") + money(abs(amount)), intro)

def add_jifen(user, points, intro):
    user["jifen"] += points
    add_log("jifen_logs", user["uid"], ("+" if points >= 0 else "-") + str(abs(points)), intro)

def add_message(uid, mtype, order_id, title, content):
    S["messages"].append({"message_id": new_id("messages", "message_id"), "uid": uid, "type": mtype,
                          "order_id": str(order_id), "title": title, "content": content,
                          "is_read": 0, "dateline": now()})


# ---------------------------------------------------------------- users, tokens, SMS
def user_view(u, token=None):
    d = {"uid": str(u["uid"]), "nickname": u["nickname"], "face": u["face"], "mobile": u["mobile"],
         "money": money(u["money"]), "jifen": str(u["jifen"])}
    if token:
        d["token"] = token
    return d

def issue_token(u, ip):
    tok = secrets.token_hex(16)
    S["tokens"][tok] = u["uid"]
    u["lastlogin"], u["loginip"] = now(), ip
    return tok

def revoke_tokens(u):
    for t in [t for t, uid in S["tokens"].items() if uid == u["uid"]]:
        del S["tokens"][t]

def new_user(mobile, passwd="", pmid=0):
    u = {"uid": new_id("users", "uid"), "mobile": mobile, "passwd": sha(passwd) if passwd else "",
         "nickname": "用户" + mobile[-4:], "face": "", "money": 0.0, "jifen": 0, "pmid": pmid,
         "dateline": now()}
    S["users"].append(u)
    return u

def check_mobile(m):
    if not re.match(r"^1\d{10}$", m or ""):
        raise ApiError("请输入正确的手机号")

def check_sms(mobile, code):
    c = S["sms"].get(mobile)
    if not c or c["expire"] < now() or str(code or "") != c["code"]:
        raise ApiError("验证码错误或已过期")
    del S["sms"][mobile]

def require(req):
    if not req["user"]:
        raise ApiError("请先登录", "101")
    return req["user"]

@api("magic/sendsms")
def sendsms(req):
    m = str(req["data"].get("mobile", ""))
    check_mobile(m)
    c = S["sms"].get(m)
    if not c or c["sent"] + 60 < now() or c["expire"] < now():  # one new code a minute at most
        c = {"code": "%06d" % secrets.randbelow(1000000), "sent": now(), "expire": now() + 600}
        S["sms"][m] = c
    print("SMS to %s: %s" % (m, c["code"]), flush=True)  # the SMS gateway: the code reaches the phone only
    return {"mobile": m}

@api("passport/login")
def login(req):
    d = req["data"]
    m = str(d.get("mobile", ""))
    u = find("users", "mobile", m)
    if "sms_code" in d:
        check_sms(m, d.get("sms_code"))
        u = u or new_user(m)
    elif not u or not u["passwd"] or u["passwd"] != sha(d.get("passwd", "")):
        raise ApiError("手机号或密码错误")
    return user_view(u, issue_token(u, req["ip"]))

@api("passport/signup")
def signup(req):
    d = req["data"]
    m, pw = str(d.get("mobile", "")), str(d.get("passwd", ""))
    check_mobile(m)
    if len(pw) < 6:
        raise ApiError("密码至少6位")
    if find("users", "mobile", m):
        raise ApiError("该手机号已注册")
    check_sms(m, d.get("sms_code"))
    ref = find("users", "uid", inum(d.get("pmid"))) if str(d.get("pmid", "")).strip() else None
    u = new_user(m, pw, ref["uid"] if ref else 0)
    if ref:
        add_money(ref, S["invite"]["reg_money"], "邀请好友注册奖励")
    return user_view(u, issue_token(u, req["ip"]))

def set_password(u, d):
    if len(str(d.get("new_passwd", ""))) < 6:
        raise ApiError("密码至少6位")
    check_sms(u["mobile"], d.get("sms_code"))
    u["passwd"] = sha(d["new_passwd"])
    revoke_tokens(u)
    return {}

@api("passport/forgot")
def forgot(req):
    u = find("users", "mobile", req["data"].get("mobile", ""))
    if not u:
        raise ApiError("该手机号未注册")
    return set_password(u, req["data"])

@api("member/passwd")
def passwd(req):
    u = require(req)
    if str(req["data"].get("mobile", "")) != u["mobile"]:
        raise ApiError("手机号与当前账号不符")
    return set_password(u, req["data"])

@api("passport/wxbind")
def wxbind(req):
    d = req["data"]
    m, openid = str(d.get("mobile", "")), str(d.get("wx_openid") or "")
    check_mobile(m)
    if not openid:
        raise ApiError("微信授权信息缺失")
    other = find("users", "wx_openid", openid)
    u = find("users", "mobile", m)
    if other and other is not u:
        raise ApiError("该微信已绑定其他账号")
    check_sms(m, d.get("sms_code"))
    u = u or new_user(m)
    u["wx_openid"], u["wx_unionid"] = openid, str(d.get("wx_unionid") or "")
    u["wx_headimgurl"] = str(d.get("wx_headimgurl") or "")  # a full URL; face holds paths under attachs/
    if u["nickname"] == "用户" + m[-4:] and d.get("wx_nickname"):
        u["nickname"] = d["wx_nickname"]
    return user_view(u, issue_token(u, req["ip"]))


# ---------------------------------------------------------------- member
def hongbao_state(h):
    return 1 if str(h["order_id"]) != "0" else 2 if h["ltime"] < now() else 0

def usable_hongbao(uid, amount=None):
    return [h for h in S["hongbao"] if h["uid"] == uid and hongbao_state(h) == 0
            and (amount is None or h["min_amount"] <= amount)]

@api("member/info")
def info(req):
    u = require(req)
    d = user_view(u)
    d["msg_new_count"] = str(sum(1 for m in S["messages"] if m["uid"] == u["uid"] and m["is_read"] == 0))
    d["hongbao_count"] = str(len(usable_hongbao(u["uid"])))
    d["order_comment_count"] = str(sum(1 for o in S["orders"] if o["uid"] == u["uid"] and o["order_status"] == 8
                                       and o["pay_status"] == 1 and o["comment_status"] == 0))
    return d

@api("member/updatename")
def updatename(req):
    u = require(req)
    u["nickname"] = str(req["data"].get("nickname", ""))
    return {"nickname": u["nickname"]}

@api("member/updatemobile")
def updatemobile(req):
    u = require(req)
    m = str(req["data"].get("new_mobile", ""))
    check_mobile(m)
    if find("users", "mobile", m):
        raise ApiError("该手机号已被使用")
    check_sms(m, req["data"].get("sms_code"))
    u["mobile"] = m
    return {"mobile": m}

@api("member/uploadface")
def uploadface(req):
    u = require(req)
    try:
        raw = base64.b64decode(re.sub(r"\s+", "", str(req["data"].get("face", ""))), validate=True)
    except (binascii.Error, ValueError):
        raw = b""
    if not raw:
        raise ApiError("图片数据有误")
    path = "face/%d_%d.png" % (u["uid"], now())
    FILES[path] = ("image/png", raw)
    u["face"] = path
    return {"face": path}

def addr_view(a):
    return {"addr_id": str(a["addr_id"]), "uid": str(a["uid"]), "contact": a["contact"], "mobile": a["mobile"],
            "addr": a["addr"], "house": a["house"], "lat": a["lat"], "lng": a["lng"], "is_default": a["is_default"]}

def user_addrs(uid):
    rows = [a for a in S["addrs"] if a["uid"] == uid]
    return sorted(rows, key=lambda a: (-a["is_default"], -a["addr_id"]))

def own_addr(u, addr_id):
    a = find("addrs", "addr_id", addr_id) if addr_id not in (None, "", "null") else None
    if not a or a["uid"] != u["uid"]:
        raise ApiError("请选择收货地址")
    return a

@api("member/addr")
def addr_list(req):
    u = require(req)
    return {"items": [addr_view(a) for a in page_of(user_addrs(u["uid"]), req["data"])]}

def save_addr(u, a, d):
    b = dict(a)
    for k in ("contact", "mobile", "addr", "house"):
        if k in d:
            b[k] = str(d[k] or "").strip()
    if not (b["contact"] and b["mobile"] and b["addr"]):
        raise ApiError("请填写联系人、电话和地址")
    for k in ("lat", "lng"):
        if num(d.get(k), None) is not None:
            b[k] = str(d[k])
    b["is_default"] = 1 if inum(d.get("is_default")) == 1 else 0
    a.update(b)
    if a["is_default"]:
        for o in S["addrs"]:
            if o["uid"] == u["uid"] and o is not a:
                o["is_default"] = 0

@api("member/addr/create")
def addr_create(req):
    u = require(req)
    a = {"addr_id": new_id("addrs", "addr_id"), "uid": u["uid"], "contact": "", "mobile": "", "addr": "",
         "house": "", "lat": S["city"]["lat"], "lng": S["city"]["lng"], "is_default": 0}
    save_addr(u, a, req["data"])
    if not user_addrs(u["uid"]):
        a["is_default"] = 1
    S["addrs"].append(a)
    return addr_view(a)

@api("member/addr/update")
def addr_update(req):
    u = require(req)
    a = own_addr(u, req["data"].get("addr_id"))
    save_addr(u, a, req["data"])
    return addr_view(a)

@api("member/addr/delete")
def addr_delete(req):
    u = require(req)
    S["addrs"].remove(own_addr(u, req["data"].get("addr_id")))
    return {}

@api("member/collect/add")
def collect_add(req):
    u = require(req)
    s = shop_or_error(req["data"].get("shop_id"))
    if not any(c["uid"] == u["uid"] and c["shop_id"] == s["shop_id"] for c in S["collects"]):
        S["collects"].append({"uid": u["uid"], "shop_id": s["shop_id"], "dateline": now()})
    return {"collect": "1"}

@api("member/collect/cancel")
def collect_cancel(req):
    u = require(req)
    sid = inum(req["data"].get("shop_id"))
    S["collects"] = [c for c in S["collects"] if not (c["uid"] == u["uid"] and c["shop_id"] == sid)]
    return {"collect": "0"}

@api("member/collect/items")
def collect_items(req):
    u = require(req)
    cs = sorted([c for c in S["collects"] if c["uid"] == u["uid"]], key=lambda c: -c["dateline"])
    shops = [find("shops", "shop_id", c["shop_id"]) for c in cs]
    return {"items": [shop_row(s) for s in page_of([s for s in shops if s], req["data"])]}

def hongbao_view(h):
    return {"hongbao_id": h["hongbao_id"], "uid": str(h["uid"]), "title": h["title"], "amount": h["amount"],
            "min_amount": h["min_amount"], "stime": str(h["stime"]), "ltime": str(h["ltime"]),
            "order_id": str(h["order_id"]), "used_time": str(h.get("used_time", "")), "type": str(hongbao_state(h))}

@api("member/hongbao")
def hongbao_list(req):
    u = require(req)
    rows = [h for h in S["hongbao"] if h["uid"] == u["uid"]]
    if inum(req["data"].get("status")) == 1:
        rows = [h for h in rows if hongbao_state(h) == 0]
    rows.sort(key=lambda h: -h["hongbao_id"])
    return {"items": [hongbao_view(h) for h in page_of(rows, req["data"])]}

@api("member/hongbao/exchange")
def hongbao_exchange(req):
    u = require(req)
    sn = str(req["data"].get("sn", "")).strip().upper()
    t = next((t for t in S["hongbao_sn"] if t["sn"].upper() == sn), None) if sn else None
    if not t:
        raise ApiError("兑换码无效")
    if t.get("used_by"):
        raise ApiError("兑换码已被使用")
    t["used_by"] = u["uid"]
    h = {"hongbao_id": new_id("hongbao", "hongbao_id"), "uid": u["uid"], "title": t["title"], "amount": t["amount"],
         "min_amount": t["min_amount"], "stime": now(), "ltime": now() + t["days"] * 86400, "order_id": "0",
         "hongbao_sn": t["sn"]}
    S["hongbao"].append(h)
    add_message(u["uid"], "1", 0, "红包到账", "兑换成功，获得%s元%s" % (money(t["amount"]), t["title"]))
    return {"hongbao": {"hongbao_id": str(h["hongbao_id"]), "amount": money(h["amount"]), "order_id": "0"}}

@api("member/msg")
def msg_list(req):
    u = require(req)
    d = req["data"]
    mtype, is_read = str(d.get("type", "0")), inum(d.get("is_read", 2), 2)
    rows = [m for m in S["messages"] if m["uid"] == u["uid"] and mtype in ("0", m["type"])
            and is_read in (2, m["is_read"])]
    rows.sort(key=lambda m: (-m["dateline"], -m["message_id"]))
    return {"items": [dict(m, message_id=str(m["message_id"]), uid=str(m["uid"]), dateline=str(m["dateline"]))
                      for m in page_of(rows, d)]}

@api("member/readmsg")
def readmsg(req):
    u = require(req)
    m = find("messages", "message_id", req["data"].get("message_id"))
    if not m or m["uid"] != u["uid"]:
        raise ApiError("消息不存在")
    m["is_read"] = 1
    return {}

def log_rows(table, uid, data):
    rows = [dict(r, log_id=str(r["log_id"]), uid=str(r["uid"]), dateline=str(r["dateline"]))
            for r in S[table] if r["uid"] == uid]
    rows.sort(key=lambda r: -int(r["dateline"]))
    return page_of(rows, data)

@api("member/log/money")
def log_money(req):
    u = require(req)
    return {"money": money(u["money"]), "items": log_rows("money_logs", u["uid"], req["data"])}

@api("member/log/jifen")
def log_jifen(req):
    u = require(req)
    return {"jifen": str(u["jifen"]), "items": log_rows("jifen_logs", u["uid"], req["data"])}

@api("member/invite")
def invite(req):
    u = require(req)
    cfg = S["invite"]
    friends = [f for f in S["users"] if f.get("pmid") == u["uid"]]
    return {"invite_count": str(len(friends)), "invite_money": money(len(friends) * cfg["reg_money"]),
            "invite_reg_money": money(cfg["reg_money"]), "invite_order_money": money(cfg["order_money"]),
            "hongbao_amount": float(cfg["hongbao_amount"]), "share_title": cfg["share_title"],
            "share_photo": cfg["share_photo"], "share_url": cfg["share_url"] + "?pmid=%d" % u["uid"]}


# ---------------------------------------------------------------- shops, products, ads
def shop_or_error(shop_id):
    s = find("shops", "shop_id", inum(shop_id))
    if not s:
        raise ApiError("商家不存在")
    return s

def shop_open(s):
    if not s["yy_status"]:
        return False
    t = time.strftime("%H:%M")
    a, b = s["yy_stime"], s["yy_ltime"]
    return a <= t <= b if a <= b else (t >= a or t <= b)

def shop_comments(shop_id):
    return [c for c in S["comments"] if c["shop_id"] == shop_id]

def shop_row(s, detail=False):
    cs = shop_comments(s["shop_id"])
    n = len(cs)
    total = sum(int((c["score_fuwu"] + c["score_kouwei"]) / 2.0 + 0.5) for c in cs)
    tiers = sorted(s["youhui"])
    keys = ("shop_id", "cate_id", "city_id", "title", "logo", "banner", "info", "addr", "lat", "lng", "phone",
            "mobile", "yy_stime", "yy_ltime", "min_amount", "first_amount", "freight", "danbao_amount",
            "pei_type", "pei_time", "pei_amount", "online_pay", "is_new", "orders", "views")
    r = {k: s[k] for k in keys}
    r.update({"yy_status": 1 if shop_open(s) else 0, "closed": "0", "audit": "1", "comments": n,
              # the list shows score as the 0-5 rating; the detail divides it by comments
              "score": total if detail else (int(total / float(n) + 0.5) if n else 0),
              "score_fuwu": sum(c["score_fuwu"] for c in cs), "score_kouwei": sum(c["score_kouwei"] for c in cs),
              "praise_num": sum(1 for c in cs if (c["score_fuwu"] + c["score_kouwei"]) / 2.0 >= 4),
              "youhui_first": 1 if s["first_amount"] > 0 else 0, "youhui_order": 1 if tiers else 0,
              "youhui_title": ",".join("满%g减%g" % (a, b) for a, b in tiers)})
    return r

@api("adv/index")
def adv_index(req):
    return {"items": [a for a in S["advs"] if req["city_id"] in ("", str(a["city_id"]))]}

@api("shop/cate")
def shop_cate(req):
    return {"items": sorted(S["shop_cates"], key=lambda c: c["orderby"])}

@api("shop/items")
def shop_items(req):
    d = req["data"]
    lat, lng = d.get("lat") or S["city"]["lat"], d.get("lng") or S["city"]["lng"]
    rows = [s for s in S["shops"] if req["city_id"] in ("", str(s["city_id"]))]
    f = lambda k: inum(d.get(k))
    if f("cate_id"):
        rows = [s for s in rows if s["cate_id"] == f("cate_id")]
    if f("online_pay") == 1:
        rows = [s for s in rows if s["online_pay"] == 1]
    if f("is_new") == 1:
        rows = [s for s in rows if s["is_new"] == 1]
    if f("youhui_first") == 1:
        rows = [s for s in rows if s["first_amount"] > 0]
    if f("youhui_order") == 1:
        rows = [s for s in rows if s["youhui"]]
    if f("pei_type") == 1:  # 0 is the default of every request, 2 means unlimited: no filter
        rows = [s for s in rows if s["pei_type"] == 1]
    rows = [shop_row(s) for s in rows]
    sort = {"juli": lambda r: distance_km(lat, lng, r["lat"], r["lng"]), "sales": lambda r: -r["orders"],
            "price": lambda r: r["min_amount"], "time": lambda r: inum(r["pei_time"]),
            "score": lambda r: -r["score"]}.get(d.get("order") or "", lambda r: (-r["yy_status"], r["shop_id"]))
    rows.sort(key=sort)
    return {"items": page_of(rows, d)}

@api("shop/detail")
def shop_detail(req):
    s = shop_or_error(req["data"].get("shop_id"))
    u = req["user"]
    d = shop_row(s, detail=True)
    d["collect"] = "1" if u and any(c["uid"] == u["uid"] and c["shop_id"] == s["shop_id"]
                                    for c in S["collects"]) else "0"
    d["city_name"] = S["city"]["city_name"]
    return {"detail": d, "order_youhui": [{"order_amount": a, "youhui_amount": b} for a, b in sorted(s["youhui"])]}

@api("product/items")
def product_items(req):
    s = shop_or_error(req["data"].get("shop_id"))
    items = [dict(p, shop_id=s["shop_id"]) for p in S["products"] if p["shop_id"] == s["shop_id"] and p["closed"] == "0"]
    items.sort(key=lambda p: inum(p["orderby"]))
    return {"cate_list": s["cates"], "items": items}

@api("shop/comment")
def shop_comment(req):
    s = shop_or_error(req["data"].get("shop_id"))
    rows = sorted(shop_comments(s["shop_id"]), key=lambda c: -c["dateline"])
    out = []
    for c in page_of(rows, req["data"]):
        u = find("users", "uid", c["uid"])
        r = {"comment_id": str(c["comment_id"]), "shop_id": c["shop_id"], "uid": str(c["uid"]),
             "nickname": u["nickname"] if u else "", "content": c["content"], "score_fuwu": c["score_fuwu"],
             "score_kouwei": c["score_kouwei"], "pei_time": c["pei_time"], "dateline": str(c["dateline"]),
             "reply": c["reply"], "reply_time": str(c["reply_time"])}
        if c["photos"]:  # the app hides the photo strip only when photos is null
            r["photos"] = [{"photo_id": i + 1, "comment_id": c["comment_id"], "photo": p, "dateline": str(c["dateline"])}
                           for i, p in enumerate(c["photos"])]
        out.append(r)
    return {"items": out}

def parse_pei_time(v):
    v = str(v or "")
    m = re.match(r"\s*(\d+)\s*小时\s*(\d*)", v)
    if m:
        return str(int(m.group(1)) * 60 + int(m.group(2) or 0))
    m = re.search(r"\d+", v)
    return m.group(0) if m else "0"

@api("shop/comment/create")
def comment_create(req):
    u = require(req)
    d = req["data"]
    o = own_order(u, d.get("order_id"))
    if o["order_status"] != 8 or o["comment_status"] != 0:
        raise ApiError("该订单不能评价")
    score = lambda k: max(0, min(5, int(num(d.get(k), 5) + 0.5)))
    cid = new_id("comments", "comment_id")
    photos = []
    for i in range(4):
        f = req["files"].get("file%d" % i)
        if f:
            ext = os.path.splitext(f[0])[1].lower() or ".jpg"
            path = "comment/%d_%d%s" % (cid, i, ext)
            FILES[path] = (f[1], f[2])
            photos.append(path)
    S["comments"].append({"comment_id": cid, "uid": u["uid"], "shop_id": o["shop_id"], "order_id": o["order_id"],
                          "score_fuwu": score("score_fuwu"), "score_kouwei": score("score_kouwei"),
                          "content": str(d.get("content") or ""), "pei_time": parse_pei_time(d.get("pei_time")),
                          "photos": photos, "reply": "", "reply_time": 0, "dateline": now()})
    o["comment_status"] = 1
    if o["jifen"]:
        add_jifen(u, o["jifen"], "评价得积分")
    return {"jifen": str(o["jifen"])}


# ---------------------------------------------------------------- orders
TIME_FIELDS = ("pay_time", "receive_time", "pks_time", "pwc_time", "wc_time", "pcancel_time")
ORDER_LABELS = {-1: "已取消", 0: "待接单", 1: "已接单", 2: "已配货", 3: "配送中", 4: "已送达", 8: "已完成"}
ORDER_TIPS = {-1: "订单已取消", 0: "等待商家接单", 1: "商家正在备餐", 2: "商家已配货，等待配送员取餐",
              3: "配送员正在送餐，请耐心等待", 4: "订单已送达，请确认收货", 8: "订单已完成，评价可得积分"}

def order_log(o, ltype, frm, text, mobile="", t=None):
    o["logs"].append({"log_id": str(len(o["logs"]) + 1), "order_id": str(o["order_id"]), "type": ltype,
                      "from": frm, "log": text, "mobile": mobile, "dateline": str(t or now())})

def parse_products(shop, spec):
    lines = []
    for part in str(spec or "").split(","):
        if not part.strip():
            continue
        pid, _, qty = part.partition(":")
        p = find("products", "product_id", inum(pid))
        if not p or p["shop_id"] != shop["shop_id"] or p["closed"] != "0" or inum(qty) < 1:
            raise ApiError("商品信息有误或已下架")
        lines.append((p, inum(qty)))
    if not lines:
        raise ApiError("请选择商品")
    return lines

def first_youhui(u, shop):
    old = any(o["uid"] == u["uid"] and o["order_status"] != -1 for o in S["orders"])
    return 0.0 if old else float(shop["first_amount"])

def freight_of(shop, goods):
    return 0.0 if shop["danbao_amount"] > 0 and goods >= shop["danbao_amount"] else float(shop["freight"])

def price_order(shop, lines, first, hb):
    goods = sum(p["price"] * q for p, q in lines)
    package = sum(p["package_price"] * q for p, q in lines)
    freight = freight_of(shop, goods)
    sub = goods - first + package + freight - (hb["amount"] if hb else 0)
    youhui = 0.0
    for a, b in sorted(shop["youhui"]):  # the last tier whose threshold is strictly below, as the app shows
        if sub > a:
            youhui = float(b)
    return {"totalprice": round(goods, 2), "package_price": round(package, 2), "freight": freight,
            "first_youhui": first, "youhui": youhui, "hongbao": hb["amount"] if hb else 0.0,
            "amount": round(max(0.0, sub - youhui), 2)}

def make_order(u, shop, a, lines, online_pay, hb, first, extra):
    o = {"order_id": max([x["order_id"] for x in S["orders"]] + [1000]) + 1, "uid": u["uid"], "shop_id": shop["shop_id"],
         "addr_id": a["addr_id"], "contact": a["contact"], "mobile": a["mobile"], "addr": a["addr"], "house": a["house"],
         "lat": a["lat"], "lng": a["lng"], "online_pay": online_pay, "pay_status": 0, "pay_code": "",
         "trade_no": "", "order_status": 0, "comment_status": 0, "staff_id": 0, "pei_time": "0", "note": "",
         "clientip": "", "hongbao_id": hb["hongbao_id"] if hb else 0, "logs": [], "dateline": now(),
         "products": [{"product_id": str(p["product_id"]), "product_name": p["title"], "product_price": money(p["price"]),
                       "product_number": str(q), "package_price": money(p["package_price"]),
                       "amount": money(p["price"] * q)} for p, q in lines],
         "product_number": sum(q for _, q in lines)}
    for k in TIME_FIELDS:  # the app formats these with Long.parseLong: "0" until the event happens
        o[k] = 0
    o.update(price_order(shop, lines, first, hb))
    o["jifen"] = int(o["amount"])
    o.update(extra)
    return o

def own_order(u, order_id):
    o = find("orders", "order_id", inum(order_id))
    if not o or o["uid"] != u["uid"]:
        raise ApiError("订单不存在")
    return o

def staff_of(staff_id):
    st = find("staff", "staff_id", staff_id) if staff_id else None
    return {"staff_id": str(st["staff_id"]), "name": st["name"], "mobile": st["mobile"]} if st else \
        {"staff_id": "0", "name": "", "mobile": ""}

def order_label(o):
    if o["order_status"] == 0 and o["online_pay"] == 1 and o["pay_status"] == 0:
        return "待支付", "请在30分钟内完成支付"
    return ORDER_LABELS.get(o["order_status"], "已取消"), ORDER_TIPS.get(o["order_status"], "订单已取消")

def order_view(o, shop_list):
    label, tips = order_label(o)
    shop = shop_row(find("shops", "shop_id", o["shop_id"]))
    v = {k: o[k] for k in ("online_pay", "pay_status", "order_status", "comment_status", "pay_code", "trade_no",
                           "contact", "mobile", "addr", "house", "lat", "lng", "note", "pei_time", "clientip",
                           "shop_id", "hongbao_id", "logs", "products")}
    v.update({"order_id": str(o["order_id"]), "uid": str(o["uid"]), "addr_id": str(o["addr_id"]),
              "title": shop["title"], "product_number": str(o["product_number"]), "amount": money(o["amount"]),
              "totalprice": money(o["totalprice"]), "package_price": money(o["package_price"]),
              "freight": money(o["freight"]), "first_youhui": money(o["first_youhui"]), "youhui": money(o["youhui"]),
              "hongbao": money(o["hongbao"]), "jifen": str(o["jifen"]), "pei_type": shop["pei_type"],
              "order_status_label": label, "order_status_tips": tips, "staff_id": str(o["staff_id"]),
              "staff": staff_of(o["staff_id"]), "dateline": str(o["dateline"]),
              "shop": [shop] if shop_list else shop})
    v.update((k, str(o[k])) for k in TIME_FIELDS)
    return v

def cancel_order(o, who, text):
    o["order_status"], o["pcancel_time"] = -1, now()
    order_log(o, "7", who, text)
    for h in S["hongbao"]:
        if str(h["order_id"]) == str(o["order_id"]):
            h["order_id"], h["used_time"] = "0", ""
    for t in S["trades"]:
        if t["kind"] == "order" and t["target"] == o["order_id"] and t["status"] == "pending":
            t["status"] = "closed"
    u = find("users", "uid", o["uid"])
    if o["pay_status"] == 1 and o["pay_code"] == "money":
        add_money(u, o["amount"], "订单%d退款" % o["order_id"])
    add_message(o["uid"], "2", o["order_id"], "订单已取消", "您的订单%d已取消" % o["order_id"])

def sweep():
    # unpaid online orders are cancelled 30 minutes after they were placed
    for o in S["orders"]:
        if o["order_status"] == 0 and o["online_pay"] == 1 and o["pay_status"] == 0 and now() - o["dateline"] > 1800:
            cancel_order(o, "system", "超时未支付，订单已自动取消")

@api("order/preinfo")
def order_preinfo(req):
    u = require(req)
    s = shop_or_error(req["data"].get("shop_id"))
    amount = num(req["data"].get("amount"))
    addrs = user_addrs(u["uid"])
    first = first_youhui(u, s)
    hbs = usable_hongbao(u["uid"], amount - first)
    best = max(hbs, key=lambda h: h["amount"]) if hbs else None
    ad = {k: str(v) for k, v in addr_view(addrs[0]).items()} if addrs else \
        {k: "" for k in ("addr_id", "uid", "contact", "mobile", "addr", "house", "lat", "lng", "is_default")}
    return {"addr_detail": ad, "freight": freight_of(s, amount), "min_amount": s["min_amount"],
            "first_youhui": money(first) if first > 0 else "0", "hongbao_count": str(len(hbs)),
            "hongbao": {"hongbao_id": str(best["hongbao_id"]), "amount": money(best["amount"]),
                        "min_amount": money(best["min_amount"]), "order_id": "0", "type": "0"} if best else
            {"hongbao_id": "0", "amount": "0", "order_id": "0", "type": "0"},
            "order_youhui": [{"order_amount": a, "youhui_amount": b} for a, b in sorted(s["youhui"])]}

@api("order/create")
def order_create(req):
    u = require(req)
    d = req["data"]
    s = shop_or_error(d.get("shop_id"))
    if not shop_open(s):
        raise ApiError("商家休息中，暂不接单")
    lines = parse_products(s, d.get("products"))
    a = own_addr(u, d.get("addr_id"))
    online = 1 if inum(d.get("online_pay")) == 1 else 0
    if online and s["online_pay"] != 1:
        raise ApiError("该商家不支持在线支付")
    goods = sum(p["price"] * q for p, q in lines)
    if goods < s["min_amount"]:
        raise ApiError("未达到起送价%s元" % money(s["min_amount"]))
    first, hb = first_youhui(u, s), None
    if online and inum(d.get("hongbao_id")):
        hb = find("hongbao", "hongbao_id", inum(d.get("hongbao_id")))
        if not hb or hb["uid"] != u["uid"] or hongbao_state(hb) != 0 or hb["min_amount"] > goods - first:
            raise ApiError("红包不可用")
    pei = str(d.get("pei_time") or "0")
    o = make_order(u, s, a, lines, online, hb, first, {"note": str(d.get("note") or ""), "clientip": req["ip"],
                                                       "pei_time": pei if re.match(r"^\d\d:\d\d-\d\d:\d\d$", pei) else "0"})
    if hb:
        hb["order_id"], hb["used_time"] = str(o["order_id"]), now()
    order_log(o, "1", "member", "订单已提交" if online == 0 else "订单已提交，等待支付")
    S["orders"].append(o)
    return {"order_id": o["order_id"], "amount": o["amount"], "freight": o["freight"], "jifen": str(o["jifen"])}

@api("order/items")
def order_items(req):
    u = require(req)
    d = req["data"]
    st = str(d.get("status", ""))
    rows = [o for o in S["orders"] if o["uid"] == u["uid"]]
    if st == "1":
        rows = [o for o in rows if o["order_status"] in (0, 1, 2, 3, 4)]
    elif st == "2":
        rows = [o for o in rows if o["order_status"] in (8, -1)]
    if "pay_status" in d:
        rows = [o for o in rows if o["pay_status"] == inum(d["pay_status"])]
    if "comment_status" in d:  # only completed orders can be rated
        rows = [o for o in rows if o["comment_status"] == inum(d["comment_status"]) and o["order_status"] == 8]
    rows.sort(key=lambda o: (-o["dateline"], -o["order_id"]))
    return {"items": [order_view(o, True) for o in page_of(rows, d)]}

@api("order/detail")
def order_detail(req):
    return {"order": order_view(own_order(require(req), req["data"].get("order_id")), False)}

@api("order/cancel")
def order_cancel(req):
    o = own_order(require(req), req["data"].get("order_id"))
    if o["order_status"] != 0:
        raise ApiError("订单已取消" if o["order_status"] == -1 else "商家已接单，订单不能取消")
    cancel_order(o, "member", "您已取消订单")
    return {"order_id": o["order_id"]}

@api("order/confirm")
def order_confirm(req):
    o = own_order(require(req), req["data"].get("order_id"))
    if o["order_status"] != 4:
        raise ApiError("订单已完成" if o["order_status"] == 8 else "订单尚未送达")
    if o["online_pay"] == 1 and o["pay_status"] != 1:
        raise ApiError("订单尚未支付")
    o["order_status"], o["wc_time"], o["pay_status"] = 8, now(), 1
    o["pay_time"] = o["pay_time"] or now()  # cash is paid on delivery
    order_log(o, "6", "member", "您已确认送达，订单完成")
    s = find("shops", "shop_id", o["shop_id"])
    s["orders"] += 1
    for line in o["products"]:
        p = find("products", "product_id", line["product_id"])
        if p:
            p["sales"] += int(line["product_number"])
    add_message(o["uid"], "2", o["order_id"], "订单已完成", "您的订单%d已完成，评价可得%d积分" % (o["order_id"], o["jifen"]))
    return {"order_id": o["order_id"]}

@api("order/cuidan")
def order_cuidan(req):
    o = own_order(require(req), req["data"].get("order_id"))
    if o["order_status"] in (-1, 0, 8):
        raise ApiError("商家尚未接单" if o["order_status"] == 0 else "当前订单不能催单")
    if now() - o.get("cuidan_time", 0) < 300:
        raise ApiError("您已催过单了，请5分钟后再试")
    o["cuidan_time"] = now()
    order_log(o, "8", "member", "您催了一次单，商家会尽快处理")
    return {"order_id": o["order_id"]}

@api("order/complaint")
def order_complaint(req):
    u = require(req)
    d = req["data"]
    o = own_order(u, d.get("order_id"))
    title = str(d.get("title") or "").strip()
    if not title:
        raise ApiError("请选择投诉原因")
    c = {"complaint_id": new_id("complaints", "complaint_id"), "order_id": o["order_id"], "uid": u["uid"],
         "title": title, "content": str(d.get("content") or ""), "dateline": now(),
         "logs": [{"log": "投诉已提交，客服会尽快处理", "dateline": str(now()), "from": "system", "type": "9"}]}
    S["complaints"].append(c)
    order_log(o, "9", "member", "您提交了投诉：" + title)
    return {"complaint_id": str(c["complaint_id"]), "title": title, "logs": c["logs"]}


# ---------------------------------------------------------------- payment
def sign(params):
    q = "&".join("%s=%s" % (k, params[k]) for k in sorted(params) if params[k] != "")
    return hashlib.md5((q + "&key=" + S["pay"]["key"]).encode("utf-8")).hexdigest()

def gateway_fields(trade, subject):
    # Signed parameters for the Alipay / WeChat Pay SDKs. Nothing ever marks these trades paid.
    cfg, t = S["pay"], trade["trade_no"]
    if trade["code"] == "alipay":
        p = {"service": "mobile.securitypay.pay", "partner": cfg["alipay_partner"], "_input_charset": "utf-8",
             "notify_url": cfg["notify_url"], "out_trade_no": t, "subject": subject, "body": subject,
             "payment_type": "1", "seller_id": cfg["alipay_seller"], "total_fee": money(trade["amount"])}
        p.update(sign_type="MD5", sign=sign(p))
    else:
        p = {"appid": cfg["wx_appid"], "partnerid": cfg["wx_partnerid"], "prepayid": "wx" + secrets.token_hex(14),
             "noncestr": secrets.token_hex(16), "timestamp": str(now())}
        p["sign"] = sign(dict(p, package="Sign=WXPay")).upper()
        p["wxpackage"] = "Sign=WXPay"
    return p

def new_trade(u, kind, target, amount, code, subject):
    if code not in ("money", "alipay", "wxpay"):
        raise ApiError("不支持的支付方式")
    t = {"trade_no": time.strftime("%Y%m%d%H%M%S") + "%04d" % (len(S["trades"]) + 1), "uid": u["uid"], "kind": kind,
         "target": target, "amount": round(amount, 2), "code": code, "status": "pending", "dateline": now()}
    S["trades"].append(t)
    d = {"trade_no": t["trade_no"], "out_trade_no": t["trade_no"], "amount": t["amount"]}
    if code != "money":
        d.update(gateway_fields(t, subject))
    return d

def own_paotui(u, pid):
    p = find("paotui", "paotui_id", inum(pid))
    if not p or p["uid"] != u["uid"]:
        raise ApiError("订单不存在")
    return p

def paotui_due(p):
    if p["order_status"] == 0 and p["pay_status"] == 0:
        return num(p["paotui_amount"]) + num(p["danbao_amount"])
    if p["order_status"] == 5 and p["type"] == "buy":
        return num(p["jiesuan_amount"]) - num(p["danbao_amount"])
    return None

@api("payment/order")
def pay_order(req):
    u = require(req)
    o = own_order(u, req["data"].get("order_id"))
    if o["order_status"] == -1:
        raise ApiError("订单已取消")
    if o["pay_status"] == 1 or o["online_pay"] != 1:
        raise ApiError("该订单无需在线支付")
    return new_trade(u, "order", o["order_id"], o["amount"], str(req["data"].get("code", "")), "外卖订单%d" % o["order_id"])

@api("payment/paotui")
def pay_paotui(req):
    u = require(req)
    p = own_paotui(u, req["data"].get("paotui_id"))
    due = paotui_due(p)
    if due is None:
        raise ApiError("该订单无需支付")
    return new_trade(u, "paotui", p["paotui_id"], due, str(req["data"].get("code", "")), "跑腿订单%d" % p["paotui_id"])

@api("payment/paymoney")
def paymoney(req):
    u = require(req)
    d = req["data"]
    t = next((t for t in S["trades"] if t["trade_no"] == str(d.get("trade_no", "")) and t["uid"] == u["uid"]), None)
    if not t or t["code"] != "money":
        raise ApiError("交易不存在")
    if t["status"] != "pending":
        raise ApiError("该交易已处理")
    if not u["passwd"] or sha(d.get("passwd", "")) != u["passwd"]:
        raise ApiError("支付密码错误")
    if t["kind"] == "order":
        o = find("orders", "order_id", t["target"])
        if o["order_status"] == -1 or o["pay_status"] == 1:
            raise ApiError("订单状态已变化，无法支付")
    else:
        p = find("paotui", "paotui_id", t["target"])
        if paotui_due(p) is None or abs(paotui_due(p) - t["amount"]) > 0.001:
            raise ApiError("订单状态已变化，无法支付")
    if u["money"] + 1e-9 < t["amount"]:
        raise ApiError("余额不足，请先充值")
    add_money(u, -t["amount"], "订单支付" if t["kind"] == "order" else "跑腿支付")
    t["status"] = "paid"
    if t["kind"] == "order":
        o.update(pay_status=1, pay_code="money", pay_time=now(), trade_no=t["trade_no"])
        order_log(o, "2", "payment", "订单已支付，等待商家接单")
        add_message(u["uid"], "2", o["order_id"], "支付成功", "您的订单%d已支付%s元" % (o["order_id"], money(t["amount"])))
    elif p["order_status"] == 0:
        p.update(pay_status=1, pay_code="money", paid=t["amount"])
        paotui_log(p, "订单已支付，等待配送员接单")
    else:
        p["order_status"] = 3
        paotui_log(p, "尾款已支付，配送员正在配送")
    return {"money": money(u["money"])}

@api("payment/package")
def pay_package(req):
    return {"items": S["packages"]}

@api("payment/money")
def pay_money(req):
    u = require(req)
    amount, code = num(req["data"].get("amount")), str(req["data"].get("code", ""))
    if amount <= 0:
        raise ApiError("请选择充值金额")
    if code not in ("alipay", "wxpay"):
        raise ApiError("请选择支付方式")
    return new_trade(u, "recharge", 0, amount, code, "账户充值%s元" % money(amount))


# ---------------------------------------------------------------- errands (paotui)
PAOTUI_LABELS = {-1: "已取消", 0: "待接单", 1: "已接单", 2: "已取货", 3: "配送中", 4: "待确认", 5: "待补差价", 8: "已完成"}

def paotui_log(p, text, t=None):
    p["logs"].append({"log_id": str(len(p["logs"]) + 1), "paotui_id": str(p["paotui_id"]), "log": text,
                      "from": "system", "type": "0", "dateline": str(t or now())})

def paotui_view(p, flat):
    label = "待支付" if p["order_status"] == 0 and p["pay_status"] == 0 else PAOTUI_LABELS.get(p["order_status"], "已取消")
    v = {k: p[k] for k in ("type", "intro", "photo", "voice", "voice_time", "addr", "house", "contact", "mobile", "lat",
                           "lng", "o_addr", "o_house", "o_contact", "o_mobile", "o_lat", "o_lng", "logs")}
    v.update({"paotui_id": str(p["paotui_id"]), "uid": str(p["uid"]), "order_status_label": label,
              "pay_label": "已支付" if p["pay_status"] else "未支付", "dateline": str(p["dateline"]),
              "time": str(p["time"]), "o_time": str(p["o_time"]), "staff_id": str(p["staff_id"]),
              "paotui_amount": money(num(p["paotui_amount"])), "danbao_amount": money(num(p["danbao_amount"])),
              "jiesuan_amount": money(num(p["jiesuan_amount"])),
              "order_status": str(p["order_status"]) if flat else p["order_status"],
              "pay_status": str(p["pay_status"]) if flat else p["pay_status"]})
    return v

@api("paotui/price_formula_config")
def paotui_cfg(req):
    return {"cfg": S["paotui_config"]}

@api("paotui/song")
def paotui_song(req):
    u = require(req)
    d = req["data"]
    g = lambda k: str(d.get(k) if d.get(k) is not None else "").strip()
    if not (g("o_addr") and g("o_mobile") and g("addr") and g("mobile")):
        raise ApiError("请填写完整的取件和收件信息")
    amount = num(g("paotui_amount"), 0.0)
    c = {k: inum(v) for k, v in S["paotui_config"].items()}
    km = int(distance_km(g("o_lat"), g("o_lng"), g("lat"), g("lng")))
    least = c["start_price"] + max(0, km - c["start_km"] - 1) * c["addkm_price"]  # 1 km slack for rounding
    if amount < least:
        raise ApiError("跑腿费不能低于%s元" % money(least))
    p = {"paotui_id": max([x["paotui_id"] for x in S["paotui"]] + [2000]) + 1, "uid": u["uid"], "type": "song",
         "order_status": 0, "pay_status": 0, "pay_code": "", "paotui_amount": money(amount), "danbao_amount": "0",
         "jiesuan_amount": "0", "staff_id": 0, "dateline": now(), "o_time": inum(g("o_time"), now()),
         "time": inum(g("time"), now()), "intro": g("intro"), "voice_time": str(inum(g("voice_time"))),
         "photo": "", "voice": "", "logs": []}
    for k in ("o_addr", "o_house", "o_contact", "o_mobile", "o_lat", "o_lng", "addr", "house", "contact", "mobile",
              "lat", "lng"):
        p[k] = g(k)
    for name, f in req["files"].items():  # the photo and the voice note
        path = "paotui/%d_%s%s" % (p["paotui_id"], name, os.path.splitext(f[0])[1].lower())
        FILES[path] = (f[1], f[2])
        p["voice" if "voice" in name else "photo"] = path
    paotui_log(p, "订单已提交，等待支付")
    S["paotui"].append(p)
    return {"paotui_id": str(p["paotui_id"]), "amount": num(p["paotui_amount"])}

@api("paotui/items")
def paotui_items(req):
    u = require(req)
    st = str(req["data"].get("status", ""))
    rows = [p for p in S["paotui"] if p["uid"] == u["uid"]]
    if st == "1":
        rows = [p for p in rows if p["order_status"] not in (8, -1)]
    elif st == "2":
        rows = [p for p in rows if p["order_status"] in (8, -1)]
    rows.sort(key=lambda p: (-p["dateline"], -p["paotui_id"]))
    return {"items": [paotui_view(p, False) for p in page_of(rows, req["data"])]}

@api("paotui/detail")
def paotui_detail(req):
    return paotui_view(own_paotui(require(req), req["data"].get("paotui_id")), True)

@api("paotui/cancel")
def paotui_cancel(req):
    u = require(req)
    p = own_paotui(u, req["data"].get("paotui_id"))
    if p["order_status"] != 0:
        raise ApiError("订单已取消" if p["order_status"] == -1 else "配送员已接单，订单不能取消")
    p["order_status"] = -1
    for t in S["trades"]:
        if t["kind"] == "paotui" and t["target"] == p["paotui_id"] and t["status"] == "pending":
            t["status"] = "closed"
    if p["pay_status"] == 1 and p.get("pay_code") == "money":
        add_money(u, p.get("paid", num(p["paotui_amount"]) + num(p["danbao_amount"])), "跑腿订单%d退款" % p["paotui_id"])
    paotui_log(p, "您已取消订单" + ("，费用已退回余额" if p["pay_status"] == 1 and p.get("pay_code") == "money" else ""))
    return {"paotui_id": str(p["paotui_id"])}

@api("paotui/set_ok")
def paotui_set_ok(req):
    p = own_paotui(require(req), req["data"].get("paotui_id"))
    if p["order_status"] != 4:
        raise ApiError("订单已完成" if p["order_status"] == 8 else "订单尚未送达")
    p["order_status"] = 8
    paotui_log(p, "您已确认完成")
    return {"paotui_id": str(p["paotui_id"])}


# ---------------------------------------------------------------- points mall
def mall_view(p):
    return dict(p, jifen=str(p["jifen"]), sku=str(p["sku"]))

@api("mall/cate")
def mall_cate(req):
    return {"items": page_of(S["mall_cates"], req["data"])}

@api("mall/product")
def mall_product(req):
    cid = inum(req["data"].get("cate_id"))
    rows = [p for p in S["mall_products"] if cid in (0, p["cate_id"])]
    return {"items": [mall_view(p) for p in page_of(rows, req["data"])]}

@api("mall/order/create")
def mall_order_create(req):
    u = require(req)
    d = req["data"]
    p = find("mall_products", "product_id", inum(d.get("product_id")))
    if not p:
        raise ApiError("商品不存在")
    qty = inum(d.get("product_number"))
    if qty < 1:
        raise ApiError("请选择兑换数量")
    if qty > p["sku"]:
        raise ApiError("库存不足")
    a = own_addr(u, d.get("addr_id"))
    need = p["jifen"] * qty
    if u["jifen"] < need:
        raise ApiError("积分不足")
    add_jifen(u, -need, "积分兑换" + p["title"])
    p["sku"] -= qty
    o = {"order_id": new_id("mall_orders", "order_id"), "uid": u["uid"], "product_id": p["product_id"],
         "product_number": qty, "jifen": need, "order_status": 0, "dateline": now(), "addr_id": a["addr_id"],
         "contact": a["contact"], "mobile": a["mobile"], "addr": a["addr"] + a["house"]}
    S["mall_orders"].append(o)
    return {"order_id": o["order_id"], "jifen": str(u["jifen"])}

@api("mall/order/items")
def mall_order_items(req):
    u = require(req)
    rows = sorted([o for o in S["mall_orders"] if o["uid"] == u["uid"]], key=lambda o: -o["order_id"])
    out = []
    for o in page_of(rows, req["data"]):
        p = find("mall_products", "product_id", o["product_id"])
        out.append({"order_id": str(o["order_id"]), "product_id": o["product_id"], "title": p["title"],
                    "photo": p["photo"], "jifen": str(o["jifen"]), "product_number": str(o["product_number"]),
                    "order_status": o["order_status"], "order_status_label": "已发货" if o["order_status"] else "待发货",
                    "contact": o.get("contact", ""), "mobile": o.get("mobile", ""), "addr": o.get("addr", ""),
                    "dateline": str(o["dateline"])})
    return {"items": out}


# ---------------------------------------------------------------- loading the data file
def relative_times(x, t0):
    if isinstance(x, list):
        return [relative_times(v, t0) for v in x]
    if isinstance(x, dict):
        return {k: (t0 + v if k in TIME_KEYS and isinstance(v, int) and abs(v) < 10 ** 9 else relative_times(v, t0))
                for k, v in x.items()}
    return x

def load(path):
    S.clear()
    S.update(relative_times(json.load(open(path, encoding="utf-8")), now()))
    S.update(tokens={}, sms={}, trades=[], complaints=[])
    for a in S["mall_orders"]:
        ad = find("addrs", "addr_id", a["addr_id"])
        a.update(contact=ad["contact"], mobile=ad["mobile"], addr=ad["addr"] + ad["house"])
    seeds, S["orders"] = S["orders"], []
    for so in seeds:  # seed orders: totals and timelines are computed like those of new orders
        u, s = find("users", "uid", so["uid"]), find("shops", "shop_id", so["shop_id"])
        hb = find("hongbao", "hongbao_id", so.get("hongbao_id", 0))
        o = make_order(u, s, find("addrs", "addr_id", so["addr_id"]), parse_products(s, so["products"]),
                       so["online_pay"], hb, 0.0, {k: so[k] for k in ("order_id", "pay_status", "order_status",
                                                                    "staff_id", "dateline", "note")})
        t, st = o["dateline"], o["order_status"]
        order_log(o, "1", "member", "订单已提交", "", t)
        if o["online_pay"] and o["pay_status"]:
            o.update(pay_code=so.get("pay_code", "alipay"), pay_time=t + 60)
            order_log(o, "2", "payment", "订单已支付", "", t + 60)
        steps = [(1, "3", "shop", "商家已接单", "receive_time"), (3, "4", "staff", "配送员已取餐，正在配送", "pks_time"),
                 (4, "5", "staff", "订单已送达", "pwc_time"), (8, "6", "member", "您已确认送达，订单完成", "wc_time")]
        for i, (need, ltype, frm, text, key) in enumerate(steps):
            if st >= need:
                o[key] = t + 300 * (i + 1)
                order_log(o, ltype, frm, text, {"shop": s["phone"], "staff": staff_of(o["staff_id"])["mobile"]}.get(frm, ""),
                          o[key])
        if st == -1:
            o["pcancel_time"] = t + 600
            order_log(o, "7", *(("system", "超时未支付，订单已自动取消") if o["online_pay"] else ("member", "您已取消订单")),
                      t=t + 600)
        o["comment_status"] = 1 if any(c["order_id"] == o["order_id"] for c in S["comments"]) else 0
        S["orders"].append(o)
    for p in S["paotui"]:
        p.setdefault("photo", ""), p.setdefault("voice", ""), p.setdefault("pay_code", "")
        p["logs"] = []
        paotui_log(p, "订单已提交", p["dateline"])
        if p["pay_status"]:
            paotui_log(p, "订单已支付", p["dateline"] + 60)
        for need, text in ((1, "配送员已接单"), (3, "配送员正在配送"), (4, "已送达，请确认"), (8, "订单已完成")):
            if p["order_status"] >= need and not (p["order_status"] == 5 and need == 4):
                paotui_log(p, text, p["dateline"] + 300 * need)
        if p["order_status"] == 5:
            paotui_log(p, "商品已买到，请支付尾款", p["dateline"] + 1500)
        if p["order_status"] == -1:
            paotui_log(p, "订单已取消", p["dateline"] + 600)


# ---------------------------------------------------------------- HTTP
PAGES = {"index": ("帮助中心", "<p>下单、支付、配送与售后的常见问题。</p><p>客服电话：0571-87000000</p>"),
         "invite": ("邀请规则", "<p>好友通过您的邀请码注册，您可获得奖励，好友下单后再得奖励。</p>"),
         "agreement": ("用户协议", "<p>使用本服务即表示您同意本协议。</p>")}
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif",
         ".amr": "audio/amr", ".mp3": "audio/mpeg", ".html": "text/html; charset=utf-8"}

def parse_multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, {}
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, content = part.partition(b"\r\n\r\n")
        content = content[:-2] if content.endswith(b"\r\n") else content
        head = head.decode("utf-8", "replace")
        name = re.search(r'[;\s]name="([^"]*)"', head)
        if not name:
            continue
        fname = re.search(r'filename="([^"]*)"', head)
        if fname:
            pt = re.search(r"Content-Type:\s*([^\r\n]+)", head, re.I)
            files[name.group(1)] = (fname.group(1), pt.group(1).strip() if pt else "application/octet-stream", content)
        else:
            fields[name.group(1)] = content.decode("utf-8", "replace")
    return fields, files

def handle_api(fields, files, ip):
    name = fields.get("API", "")
    token = fields.get("TOKEN") or ""
    try:
        data = json.loads(fields["data"]) if fields.get("data") else {}
    except ValueError:
        data = {}
    with LOCK:
        sweep()
        uid = S["tokens"].get(token) if token not in ("", "null") else None
        req = {"data": data if isinstance(data, dict) else {}, "files": files, "ip": ip,
               "user": find("users", "uid", uid) if uid else None, "city_id": fields.get("CITY_ID") or ""}
        try:
            if name not in APIS:
                raise ApiError("未知的接口：" + name)
            out = APIS[name](req)
            return {"error": "0", "message": "success", "data": out}
        except Exception as e:
            if not isinstance(e, ApiError):
                traceback.print_exc()
                e = ApiError("服务器内部错误", "500")
            # callers that read data without checking error still find the objects they need
            d = {"items": [], "cate_list": [], "order_youhui": [],
                 "detail": {"title": "", "collect": "0", "yy_stime": "00:00", "yy_ltime": "23:59"}}
            if name == "order/preinfo":
                d.update(addr_detail={"addr": ""}, hongbao={"hongbao_id": "0", "amount": "0"},
                         hongbao_count="0", first_youhui="0")
            return {"error": e.code, "message": str(e), "data": d}

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("WAIMAI_LOG"):
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith("/attachs/"):
            rel = os.path.normpath(path[len("/attachs/"):]).lstrip("/")
            if rel in FILES:
                return self.reply(200, FILES[rel][1], FILES[rel][0])
            disk = os.path.join(HERE, "attachs", rel)
            if not rel.startswith("..") and os.path.isfile(disk):
                with open(disk, "rb") as f:
                    return self.reply(200, f.read(), TYPES.get(os.path.splitext(rel)[1].lower(), "application/octet-stream"))
        elif "help/" in path:
            page = PAGES.get(os.path.splitext(path.rsplit("help/", 1)[1])[0])
            if page:
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3>%s</body></html>"
                return self.reply(200, (html % (page[0], page[0], page[1])).encode("utf-8"), TYPES[".html"])
        self.reply(404, b"not found", "text/plain")

    do_HEAD = do_GET

    def do_POST(self):
        body = self.read_body()
        if not urlsplit(self.path).path.endswith("/api.php"):
            return self.reply(404, b"not found", "text/plain")
        ctype = self.headers.get("Content-Type", "")
        if ctype.lower().startswith("multipart/form-data"):
            fields, files = parse_multipart(body, ctype)
        else:
            fields = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
            files = {}
        out = handle_api(fields, files, self.client_address[0])
        self.reply(200, json.dumps(out, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

def main(argv):
    port = os.environ.get("WAIMAI_PORT") or "18080"
    for i, a in enumerate(argv):
        if a == "--port" and i + 1 < len(argv):
            port = argv[i + 1]
        elif a.startswith("--port="):
            port = a.split("=", 1)[1]
    load(os.path.join(HERE, "data.json"))
    srv = ThreadingHTTPServer(("127.0.0.1", int(port)), Handler)
    srv.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: threading.Thread(target=srv.shutdown, daemon=True).start())
    print("waimai server ready on http://127.0.0.1:%d (%d APIs)" % (srv.server_address[1], len(APIS)), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()

if __name__ == "__main__":
    main(sys.argv[1:])
