#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources/.

Plain placeholder data, read off the readers (GameUtil, ResourceLoader, StringTable,
BitmapFont, GameState, ScriptRunner, Hero, TileMap, SpriteFrameInfo, PackFile, ...).
Run: python3 src/main/data/make_data.py
"""

import hashlib
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources")

KEY0 = 0x76F74372
KEY1 = 0x1244FD19


# ---- binary helpers (big-endian, like DataOutputStream) ----

def u8(v):
    return struct.pack(">B", v & 0xFF)


def s16(v):
    return struct.pack(">h", v)


def s32(v):
    return struct.pack(">i", v)


def boolean(v):
    return b"\x01" if v else b"\x00"


def utf(s):
    """DataOutputStream.writeUTF (plain UTF-8 is the same for these texts)."""
    data = s.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def write(name, data):
    path = os.path.join(OUT, name)
    with open(path, "wb") as f:
        f.write(data)


# ---- scrambled encodings (GameUtil.transformBlocks / readSizedBytes / loadString) ----

def scramble(plain, decode_form):
    """Inverse of transformBlocks; decode_form=True gives SCR_T, False gives SCR_F."""
    size = len(plain)
    assert size <= 0xFFFF
    padded = plain + b"\x00" * ((8 - size % 8) % 8)
    out = bytearray(struct.pack("<H", size))
    for i in range(0, len(padded), 8):
        p0, p1 = struct.unpack(">II", padded[i:i + 8])
        if decode_form:
            b = p1 ^ KEY1
            a = p0 ^ KEY0 ^ b
        else:
            a = p0 ^ KEY0
            b = p1 ^ KEY1 ^ a
        out += struct.pack(">II", a, b)
    return bytes(out)


def unscramble(data, decode_form):
    """transformBlocks as the game runs it (used to check the outputs)."""
    size = data[0] | (data[1] << 8)
    body = data[2:2 + size + (8 - size % 8) % 8]
    out = bytearray()
    for i in range(0, len(body), 8):
        a, b = struct.unpack(">II", body[i:i + 8])
        if decode_form:
            a ^= b
        else:
            b ^= a
        out += struct.pack(">II", a ^ KEY0, b ^ KEY1)
    return bytes(out[:size])


def scr_t(plain):
    return scramble(plain, True)


def scr_f(plain):
    return scramble(plain, False)


def checksum(plain):
    """MD5 hex of the decoded bytes, first and last chars swapped."""
    h = hashlib.md5(plain).hexdigest()
    return (h[-1] + h[1:-1] + h[0]).encode("ascii")


def str_file(text):
    """STR (loadString): 2 ignored bytes, SCR_F, 32-char checksum."""
    plain = text.encode("utf-8")
    return b"\x00\x00" + scr_f(plain) + checksum(plain)


def payload_file(plain):
    """readPayloadBytes: 1 ignored short, then SCR_F."""
    return b"\x00\x00" + scr_f(plain)


def pack(entries):
    """PackFile: .idx = short count, count x (UTF name, int offset, int length); .pkg = data."""
    idx = s16(len(entries))
    pkg = b""
    for name, data in entries:
        idx += utf(name) + s32(len(pkg)) + s32(len(data))
        pkg += data
    return idx, pkg


# ---- PNG (colour type 3 with PLTE, so palette patches apply) ----

def png_chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def png(width, height, palette, pixel, transparent=()):
    """pixel(x, y) -> palette index; indices in transparent get alpha 0."""
    rows = b""
    for y in range(height):
        rows += b"\x00" + bytes(pixel(x, y) for x in range(width))
    plte = b"".join(struct.pack(">BBB", *c) for c in palette)
    out = b"\x89PNG\r\n\x1a\n"
    out += png_chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0))
    out += png_chunk(b"PLTE", plte)
    if transparent:
        out += png_chunk(b"tRNS", bytes(0 if i in transparent else 255 for i in range(len(palette))))
    out += png_chunk(b"IDAT", zlib.compress(rows, 9))
    out += png_chunk(b"IEND", b"")
    return out


def blank_png(width, height):
    """Fully transparent placeholder."""
    return png(width, height, [(0, 0, 0), (255, 255, 255)], lambda x, y: 0, transparent=(0,))


def framed_png(width, height, fill, line):
    """Opaque placeholder: a filled box with a 1-pixel frame."""
    def pixel(x, y):
        return 1 if x in (0, width - 1) or y in (0, height - 1) else 0
    return png(width, height, [fill, line], pixel)


# ---- images ----

BLANK_FILE = "blank.png"        # stored as /blank.fs
BYTES_227_FILE = "b227.png"     # stored as /b227.fs
IMAGE_IDS = range(0, 400)


def make_images():
    """images.dat (RAW): short count, count x (short id, UTF file, UTF palette or "")."""
    write("blank.fs", scr_t(blank_png(240, 320)))
    # id 227 is read as bytes (GameView getBytes(227)) and kept, not parsed: its own small PNG
    write("b227.fs", scr_t(blank_png(16, 16)))
    data = s16(len(IMAGE_IDS))
    for i in IMAGE_IDS:
        data += s16(i) + utf(BYTES_227_FILE if i == 227 else BLANK_FILE) + utf("")
    write("images.dat", data)


# ---- strings ----

def segments(key, parts, sizes):
    """Texts shown with per-segment colours: each part must have its given length."""
    for p, n in zip(parts, sizes):
        assert len(p) == n, (key, p, len(p), n)
    assert len(parts) == len(sizes)
    return "".join(parts)


STRINGS = {
    1: "短信发送成功",
    2: "短信发送失败",
    4: "正在加载...",
    6: "提示：方向键控制人物移动，5键攻击或与人对话。",
    8: "提示：左软键打开菜单，可以查看物品、技能和任务。",
    9: "提示：击败敌人可以获得经验和金钱。",
    12: "提示：生命不足时记得使用回复药。",
    16: "提示：用强化石可以提升装备的等级。",
    17: "提示：升级后可以在技能页学习新技能。",
    18: "提示：多和村里的人交谈，会得到新的任务。",
    19: "提示：记得经常存档。",
    20: "提示：完成任务可以获得丰厚的奖励。",
    21: "已完成",
    22: "进行中",
    23: "新任务",
    24: "获得",
    25: "失去",
    27: "确定",
    28: "返回",
    32: "金钱",
    34: "等级不足，无法装备。",
    41: "成功率:",
    50: "强化",
    52: "装备",
    53: "取消",
    54: "使用",
    55: "卸下",
    56: "当前任务",
    57: "已完成任务",
    61: "保存游戏",
    62: "读取进度",
    63: "声音设置",
    64: "游戏帮助",
    65: "返回主菜单",
    66: "提示",
    68: "正在存档...",
    70: "是否返回主菜单？未保存的进度将会丢失。",
    71: "音量",
    72: "按键说明：&方向键或2、4、6、8键：移动&5键：攻击、对话、确定&左软键：菜单&右软键：返回",
    74: "当前位置",
    77: "购买数量",
    78: "左右键调整数量",
    79: "出售数量",
    80: "左右键调整数量",
    83: "经验",
    85: "购买金钱",
    86: "快速升级",
    87: "购买道具",
    88: "解除封印",
    89: "购买神水",
    90: "购买强化神石",
    91: "解除等级上限",
    94: "开启完整剧情",
    96: "任务",
    97: "？？？",
    98: "未接受",
    100: "商城",
    101: "购买成功！",
    102: "购买失败，请稍后再试。",
    104: "是否读取存档？未保存的进度将会丢失。",
    107: "正在发送...",
    108: "是",
    109: "否",
    110: "游戏暂停，按任意键继续",
    113: "完整剧情",
    114: "，是否立即装备？",
    116: "战斗教学",
    118: "进度教学",
    132: "你已经倒下了，是否读取存档重新开始？",
    133: "等级",
    134: "经验",
    135: "金钱",
    136: "命中",
    137: "防御",
    138: "攻击",
    139: "暴击",
    140: "闪避",
    141: "生命",
    142: "真气",
    143: "音效",
    144: "菜单",
    145: "物品",
    146: "任务说明",
    147: "装备属性",
    148: "没有可以强化的装备。",
    150: "没有需要的强化石。",
    154: "需要等级",
    157: "任务奖励",
    158: "按5键查看地名",
    160: "技能",
    161: "是否学习这个技能？",
    162: "是否提升这个技能？",
    163: "技能已经达到最高等级。",
    165: "技能点不足。",
    166: "选择要学习的技能",
    167: "开始修炼",
    168: "修炼中",
    169: "修炼完成",
    170: "恭喜学会了新的技能！",
    171: segments(171, [
        "前方出现了非常强大的敌人，它的攻击力极高，贸然靠近会受到很重的伤害。请回城整理好装备，补充足够的药品后",
        "再来挑战",
        "，切记！"], [51, 4, 4]),
    172: segments(172, ["背包里的物品可以按", "确定键", "查看详情，装备武器和护甲后请按", "返回键"], [9, 3, 15, 3]),
    173: segments(173, ["按", "５键", "打开宝箱。"], [1, 2, 5]),
    174: segments(174, ["方向键", "移动，", "确定键", "攻击对话，", "数字１至３", "键可施放已经学会的技能"],
                 [3, 3, 3, 5, 5, 11]),
    175: segments(175, ["恭喜你获得", "上古神兵·轩辕", "，在装备界面中选", "神兵栏", "可装备，按", "５键",
                       "发动神兵之力消耗", "全部神力值"], [5, 7, 8, 3, 5, 2, 8, 5]),
    180: "你发现了一块天机石！",
    182: "是否保存游戏？",
    183: "你学会了御剑飞天，遇到障碍时按5键就能飞越过去。",
    184: segments(184, ["升级后获得技能点，", "在菜单的技能页", "中用技能点学习或提升", "各种技能",
                       "，技能等级越高，威力也就越大。"], [9, 7, 10, 4, 15]),
    185: "现在不能存档。",
    186: "攻击技能：消耗真气对敌人造成伤害，等级越高伤害越大。",
    187: "辅助技能：提升自身的能力，等级越高效果越好。",
    188: "被动技能：学会后一直有效，不消耗真气。",
    189: "公告",
    190: "今天已经没有修炼次数了。",
    191: "你学会了第一个技能，可以在菜单的技能页中查看。",
    192: "已交付",
}


def make_strings():
    """txt.dat: short L, then L bytes = SCR_F of (short charCount, chars, short n, n x (key, offset, length))."""
    pool = ""
    table = b""
    keys = range(0, 200)
    for key in keys:
        text = STRINGS.get(key, "暂无内容")
        table += s16(key) + s16(len(pool)) + s16(len(text))
        pool += text
    plain = s16(len(pool)) + pool.encode("utf-16-be") + s16(len(keys)) + table
    packed = scr_f(plain)
    write("txt.dat", s16(len(packed)) + packed)


# ---- font ----

def make_font():
    """font.dat: no glyph, so every char falls back to the system font."""
    data = s16(0)                      # glyphCount
    data += u8(12) + u8(12) + s16(12)  # wide width, baseline, wide bytes
    data += u8(6) + u8(2) + s16(12)    # narrow width, descent, narrow bytes
    data += s32(0)                     # ignored
    write("font.dat", data)


# ---- start screens ----

PORTAL_NAME = "游戏中心"
PORTAL_URL = "http://localhost/"


def make_logo():
    """logo.fs (STR): frames joined by '&', then ';scriptPath;versionTag'."""
    write("logo_img.fs", scr_t(framed_png(160, 60, (40, 40, 40), (230, 200, 120))))
    write("logo.fs", str_file("logo_img.fs;" + PORTAL_NAME + ";" + PORTAL_URL))


def make_info():
    """info.fs (STR): help prefix '&' about text."""
    text = ("在这片土地上，你将扮演一名年轻的剑客，踏上斩妖除魔的旅程。&"
            "本游戏为测试版本，所有图片与文字均为占位内容。")
    write("info.fs", str_file(text))


def make_link():
    """1.link: entries (short len, PNG, UTF title, UTF url), short, then the 4 sheets."""
    data = u8(2)
    for i in range(2):
        img = framed_png(100, 80, (30, 30, 60), (200, 200, 200))
        data += struct.pack(">H", len(img)) + img + utf("示例推荐%d" % (i + 1)) + utf(PORTAL_URL)
    data += s16(0)
    sheets = [("0.png", framed_png(40, 20, (60, 60, 60), (200, 200, 200))),   # corner
              ("1.png", framed_png(10, 20, (60, 60, 60), (200, 200, 200))),   # arrow
              ("2.png", framed_png(20, 20, (60, 60, 60), (200, 200, 200))),   # dot, two halves
              ("3.png", framed_png(20, 10, (60, 60, 60), (200, 200, 200)))]   # strip, one cell per entry
    data += u8(len(sheets))
    for key, img in sheets:
        data += utf(key) + s16(len(img)) + img
    write("1.link", payload_file(data))


def make_sms():
    """sms.fs: short count, short channel, count x (UTF text, UTF addr, UTF code, short limit, short cost, bool)."""
    count = 17
    data = s16(count) + s16(0)
    for i in range(count):
        data += utf("计费点%d：本版本不收取任何费用。" % i) + utf("00000") + utf("T%d" % i)
        data += s16(1) + s16(0) + boolean(False)
    write("sms.fs", payload_file(data))


def make_missions():
    """m.mission: short count (no task yet)."""
    write("m.mission", s16(0))


# ---- game data ----

def effect(kind, amount):
    """One item effect: short len (type + args), short type, int amount."""
    return s16(6) + s16(kind) + s32(amount)


def item(type_code, item_id, name, text, level, value, effects):
    data = s16(len(effects)) + b"".join(effects)
    out = s16(type_code) + s16(item_id) + utf(name) + utf(text) + u8(level) + s16(value) + u8(0)
    out += s16(len(data)) + data + boolean(False)
    return out


def make_items():
    """items.dat (SCR_T): short count, items; ids ascending."""
    items = [
        item(1, 0, "木剑", "一把普通的木剑。", 1, 100, [effect(6, 5)]),         # weapon: attack +5
        item(2, 1, "布甲", "一件普通的布甲。", 1, 100, [effect(7, 3)]),         # armour: defense +3
        item(0, 17, "回复药", "补充生命100点。", 1, 50, [effect(0, 100)]),      # potion: life +100
        item(8, 81, "强化石", "用来强化装备的石头。", 1, 200, []),              # stone
    ]
    write("items.dat", scr_t(s16(len(items)) + b"".join(items)))


def make_npcdata():
    """npcdata.dat (SCR_T): short rows, short stride, rows x stride ints (Monster.resetStats)."""
    row = [50, 10,   # life, per level
           5, 2,     # attack, per level
           2, 1,     # defense, per level
           5, 1,     # attack power, per level
           99, 0]    # level from which life grows more, extra life per level
    write("npcdata.dat", scr_t(s16(1) + s16(len(row)) + b"".join(s32(v) for v in row)))


def make_scenelv():
    """scenelv.dat (SCR_T): short count, short sceneCount; no entry."""
    write("scenelv.dat", scr_t(s16(0) + s16(0)))


MAP_ID = 1


def make_minimap():
    """minimap (RAW): byte cellW, byte cellH, cells (type, x, y, name), edges (from, to, style)."""
    cells = [(MAP_ID, 60, 60, "村庄"), (2, 160, 60, "山林")]
    data = u8(40) + u8(30) + s16(len(cells))
    for kind, x, y, name in cells:
        data += s16(kind) + s16(x) + s16(y) + utf(name)
    data += s16(1) + s16(0) + s16(1) + u8(0)
    write("minimap", data)


# ---- scripts ----

def command(opcode, args=b""):
    return s16(1 + len(args)) + u8(opcode) + args


def script(commands):
    return s16(len(commands)) + b"".join(commands)


def make_scripts():
    scene = script([
        command(11, utf(MAP_NAME)),      # setMapInfo
        command(2, utf("主角")),         # createHero: role1.dat, item 0
        command(33, boolean(True)),      # toggleStart: the game begins
    ])
    idx, pkg = pack([("dropbox", script([])), ("dropkey", script([])), ("scene1_1", scene)])
    write("out.idx", idx)
    write("out.pkg", pkg)


# ---- animations (Effects: /anim.idx + /anim.pkg, entry "<id>" = TileMap bytes + SpriteFrameInfo bytes) ----

HERO_ANIM = 1          # ResourceIds.WEAPONS: the hero body, several images
ANIM_IDS = range(0, 200)
GROUPS = 16


def tile_map():
    """One 16x16 module, one frame using it, GROUPS groups of one frame each."""
    data = s16(1) + s16(0) + s16(0) + s16(16) + s16(16)        # modules
    data += s16(1)                                            # frames
    data += s16(0) + s16(0) + s16(16) + s16(16)               # base rect
    data += boolean(False) + boolean(False)                   # no extra rects
    data += s16(1) + s16(0) + u8(0) + s16(0) + s16(0)         # one module, no transform, at 0,0
    data += s16(GROUPS)
    for g in range(GROUPS):
        data += utf("g%d" % g) + s16(1) + u8(1) + s16(0)
    return data


def frame_info(anim_id):
    """SpriteFrameInfo: UTF name, byte n, images (short id, bool palette)."""
    if anim_id == HERO_ANIM:
        ids = [300, 301, 302, 303]
        return utf("hero") + u8(len(ids)) + b"".join(s16(i) + boolean(False) for i in ids)
    return utf("a%d" % anim_id) + u8(1) + s16(399) + boolean(False)


def make_animations():
    idx, pkg = pack([(str(i), tile_map() + frame_info(i)) for i in ANIM_IDS])
    write("anim.idx", idx)
    write("anim.pkg", pkg)


# ---- roles ----

HERO_STATES = 10


def frame_block(anim_id, speed):
    """Animation block tag 0 (FrameInfo): byte, offsets, 4 directions x (count, (anim id, group))."""
    data = u8(0) + u8(0)
    if speed:
        data += boolean(True) + u8(speed) + u8(speed)
    else:
        data += boolean(False)
    for direction in range(4):
        data += u8(1) + s16(anim_id) + s16(1 + direction)
    return data


def make_roles():
    """role1.dat (Hero.loadData)."""
    stats = [(0, 100), (1, 5), (2, 10), (3, 50), (5, 5), (6, 90), (7, 5)]
    data = s16(0) + s16(len(stats)) + b"".join(s16(k) + s16(v) for k, v in stats)
    data += u8(0) + u8(HERO_STATES)
    for state in range(HERO_STATES):
        data += frame_block(HERO_ANIM, 4 if state == 1 else 0)
    data += boolean(False)
    data += u8(0) + u8(0) + u8(0)       # no action scripts in either list
    data += u8(0)                       # no strings
    idx, pkg = pack([("role1.dat", data)])
    write("role.idx", idx)
    write("role.pkg", pkg)


# ---- music ----

def make_music():
    """main.mid: format 0, one track, one note."""
    track = b"\x00\xc0\x00"                 # program 0
    track += b"\x00\x90\x3c\x40"            # note on C4
    track += b"\x83\x60\x80\x3c\x40"        # note off after 480 ticks
    track += b"\x00\xff\x2f\x00"            # end of track
    mid = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480) + b"MTrk" + struct.pack(">I", len(track)) + track
    idx, pkg = pack([("main.mid", mid)])
    write("music.idx", idx)
    write("music.pkg", pkg)


# ---- map ----

MAP_NAME = "map1"
MAP_TILESET = 398      # a 240x320 image: 15 x 20 tiles of 16x16
MAP_COLS = 20
MAP_ROWS = 20


def make_map():
    """Map file /<name> (Inventory): short id, short tileset, short cols, short rows,
    ground tiles (short), flags (byte, bit 0 blocked), short spot count."""
    count = MAP_COLS * MAP_ROWS
    data = s16(MAP_ID) + s16(MAP_TILESET) + s16(MAP_COLS) + s16(MAP_ROWS)
    data += s16(0) * count          # every tile is tile 0
    data += b"\x00" * count          # nothing blocked
    data += s16(0)                  # no jump or fly spot
    write(MAP_NAME, data)


def main():
    os.makedirs(OUT, exist_ok=True)
    make_images()
    make_strings()
    make_font()
    make_logo()
    make_info()
    make_link()
    make_sms()
    make_missions()
    make_items()
    make_npcdata()
    make_scenelv()
    make_minimap()
    make_scripts()
    make_animations()
    make_roles()
    make_music()
    make_map()


if __name__ == "__main__":
    main()
