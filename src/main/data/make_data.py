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
TITLE_BG_FILE = "bg213.png"     # stored as /bg213.fs
SOFT_KEY_FILE = "key51.png"     # stored as /key51.fs
IMAGE_IDS = range(0, 400)


def make_images():
    """images.dat (RAW): short count, count x (short id, UTF file, UTF palette or "")."""
    write("blank.fs", scr_t(blank_png(240, 320)))
    # id 227 is read as bytes (GameView getBytes(227)) and kept, not parsed: its own small PNG
    write("b227.fs", scr_t(blank_png(16, 16)))
    data = s16(len(IMAGE_IDS))
    for i in IMAGE_IDS:
        data += s16(i) + utf(OWN_IMAGES.get(i) or (BYTES_227_FILE if i == 227 else TITLE_BG_FILE if i == 213 else SOFT_KEY_FILE if i == 51 else BLANK_FILE)) + utf("")
    write("images.dat", data)


def make_title_background():
    """id 213: the title's full-screen background; opaque, so the loading screen doesn't show through."""
    write("bg213.fs", scr_t(png(240, 320, [(24, 28, 44)], lambda x, y: 0)))


def make_soft_key_background():
    """id 51: the soft-key button; the title places the right key's label by its width."""
    write("key51.fs", scr_t(blank_png(56, 24)))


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
    12: "提示：生命低于一半时会自动使用回复药。",
    16: "提示：用强化石可以提升装备的等级。",
    17: "提示：升级后可以在技能页学习新技能。",
    18: "提示：村长身旁的告示牌上可以接到任务。",
    19: "提示：记得经常存档。",
    20: "提示：完成任务可以获得丰厚的奖励。",
    21: "已完成",
    22: "进行中",
    23: "新任务",
    24: "获得",
    25: "失去",
    27: "确定",
    28: "返回",
    32: "价格",
    34: "等级不足，无法装备。",
    35: "等级",
    41: "成功率:",
    50: "强化",
    52: "装备",
    53: "取消",
    54: "使用",
    55: "卸下",
    56: "主线任务",
    57: "支线任务",
    61: "保存游戏",
    62: "读取进度",
    63: "声音设置",
    64: "游戏帮助",
    65: "返回主菜单",
    66: "提示",
    68: "正在存档...",
    70: "是否返回主菜单？未保存的进度将会丢失。",
    71: "音量",
    72: "按键说明：&方向键或2、4、6、8键：移动&5键：攻击、对话、确定&3键：终结技&9键：必杀技&左软键：菜单&右软键：商城、返回",
    74: "当前位置",
    77: "购买数量",
    78: "左右键调整数量",
    79: "出售数量",
    80: "左右键调整数量",
    83: "金钱",
    85: "购买金钱",
    86: "快速升级",
    87: "双倍经验",
    88: "解除封印",
    89: "购买神水",
    90: "购买强化神石",
    91: "解除等级上限",
    94: "道具商店",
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
    132: "你已经倒下了，是否购买原地复活？",
    133: "生命",
    134: "真气",
    135: "经验",
    136: "命中",
    137: "防御",
    138: "攻击",
    139: "防御",
    140: "闪避",
    141: "生命",
    142: "真气",
    143: "音效",
    144: "菜单",
    145: "商城",
    146: "任务说明",
    147: "装备属性",
    148: "没有可以强化的装备。",
    150: "没有需要的强化石。",
    154: "需要等级",
    157: "任务奖励",
    158: "任务地点",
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
        "这个强大的敌人已经非常虚弱，普通攻击再也无法将它打倒了。此时只要装备着法宝并且真气充足，就可以立刻按下",
        "数字３键",
        "终结它！"], [51, 4, 4]),
    172: segments(172, ["神兵已自动装备，按", "确定键", "确认，然后在装备界面中再按一次", "确定键"], [9, 3, 15, 3]),
    173: segments(173, ["按", "９键", "释放神力！"], [1, 2, 5]),
    174: segments(174, ["方向键", "移动，", "确定键", "攻击对话，", "按数字３键", "可对虚弱敌人施放终结技"],
                 [3, 3, 3, 5, 5, 11]),
    175: segments(175, ["恭喜你获得", "上古神兵·轩辕", "，在装备界面中选", "神兵栏", "可装备，按", "９键",
                       "发动神兵之力消耗", "全部神力值"], [5, 7, 8, 3, 5, 2, 8, 5]),
    180: "你发现了一块天机石！",
    182: "是否保存游戏？",
    183: "需要学会御剑飞天才能飞越这里。",
    184: segments(184, ["升级后获得技能点，", "在菜单的技能页", "中用技能点学习或提升", "各种技能",
                       "，技能等级越高，威力也就越大。"], [9, 7, 10, 4, 15]),
    185: "现在不能存档。",
    186: "基础技能：提升连续技、暴击、闪避和防御等能力，学会后一直有效。",
    187: "法宝技能：配合相应法宝使用，等级越高效果越好。",
    188: "神兵技能：提升对应神兵的攻击力，需装备该神兵。",
    189: "按5键进入，方向键选择技能类别。",
    190: "技能点不足，无法学习。",
    191: "升级获得了技能点，快去菜单的技能页学习技能吧。",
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
    """logo.fs (STR): frames joined by '&', then ';linkName;linkUrl'."""
    write("logo_img.fs", scr_t(framed_png(160, 60, (40, 40, 40), (230, 200, 120))))
    write("logo.fs", str_file("logo_img.fs;" + PORTAL_NAME + ";" + PORTAL_URL))


def make_info():
    """info.fs (STR): help prefix '&' about text; both longer than the text box, so they scroll."""
    text = ("在这片土地上，你将扮演一名年轻的剑客，踏上斩妖除魔的旅程。|"
            "与村中的人交谈可以接到任务，完成任务能得到经验、金钱和物品。|"
            "打败怪物会掉落物品，等级提升后可以学习新的技能。|"
            "在菜单中可以查看背包、装备、技能和任务，也可以保存进度。|&"
            "本游戏为测试版本，&所有图片与文字均为占位内容。&&"
            "游戏名称：ARPG&版本：1.0.0&类型：角色扮演&"
            "画面：240x320&&操作：方向键移动，&5键确定，软键打开菜单&&"
            "存档：系统菜单中保存，&标题画面选择继续游戏读取&&"
            "感谢您的游玩！")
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
    offers = ["开启全部剧情，并获得20000金和多种道具。", "购买金钱。", "2元获得3万金钱。", "4元获得10万金钱。",
              "快速连升数级，并获得强化石和金钱。", "原地复活。", "原地复活，并获得神水或金钱。", "打怪获得双倍经验。",
              "解除仙锁决的封印。", "获得10个神水。", "获得5个强化神石。", "解除40级的等级上限，并获得10000金。",
              "获得8级嗜月之峰。", "获得8级上古赤霄剑。", "获得8级炽炎魔剑。", "获得8级天地龙钺剑。", "获得8级瞑湮宝剑。"]
    data = s16(len(offers)) + s16(0)
    for i, text in enumerate(offers):
        data += utf(text + "需发送短信，剩余条数：") + utf("00000") + utf("T%d" % i)
        data += s16(1) + s16(2) + boolean(False)     # one message, unit cost 2
    write("sms.fs", payload_file(data))


MISSION_BOARD = [(7, 4)]       # map1 tile beside the village head: takes the missions, then reports them
MISSION_FLAG = "任务已接"


def task(kind, task_id, title, text, rewards, extra):
    """One Task (MissionManager.loadMissions): short kind (1 CountTask, 2 TalkEvent, 3 TimerTask,
    4 Container, 5 EventTask), short parent kind (-1 none), short stage, short, short, short id,
    bool isMainTask, UTF title, UTF text, UTF, int, short n, n x reward (short 0 gold / 1 exp: int amount;
    2 item: int id, int count), then the kind's own data."""
    out = s16(kind) + s16(-1) + s16(0) + s16(0) + s16(0) + s16(task_id) + boolean(False)
    out += utf(title) + utf(text) + utf("") + s32(0) + s16(len(rewards))
    for r in rewards:
        out += s16(r[0]) + b"".join(s32(v) for v in r[1:])
    return out + extra


def make_missions():
    """m.mission: short count, one mission of each kind. A mission pays only when a script reports
    it (opcode 23), so each goal is a variable only the script that reports it sets."""
    tasks = [
        task(1, 1, "野狼之患", "打败两只野狼。", [(1, 100), (0, 50)],
             s16(1) + utf(MONSTER_NAME) + s16(2)),     # CountTask: counter (shown after 杀死; wolf_drop counts it), target
        task(2, 2, "拜见村长", "和村长谈谈。", [(0, 30)],
             utf(NPC_NAME) + utf("村长对话")),                                  # TalkEvent: npc, flag
        task(3, 3, "巡视山林", "到东边的山林看看。", [(1, 50)],
             utf("到过山林")),                                                  # TimerTask: flag
        task(4, 4, "村长的考验", "攒够100金，再回到告示牌。", [(2, 17, 2)],
             s16(1) + s16(5) + task(5, 6, "", "", [], b"")[2:]
             + utf(SAVED_GOLD) + utf("攒够100金后回告示牌") + s16(1)),         # Container of one EventTask
        task(5, 5, "试用药品", "使用一次回复药，再回到告示牌。", [(0, 20)],
             utf(POTION_TRIED) + utf("用药后回告示牌") + s16(1)),               # EventTask: variable, label, count
    ]
    write("m.mission", s16(len(tasks)) + b"".join(tasks))


def cond_var_equals(name, value):
    """Condition: variable name == value (node type 1 variable, operator 0, node type 0 int)."""
    return s16(1) + utf(name) + s16(0) + s16(0) + s32(value)


def cond_var_at_least(name, value):
    """Condition: variable name >= value (operator 5)."""
    return s16(1) + utf(name) + s16(5) + s16(0) + s32(value)


def cond_taken(task_id, also=None):
    """Condition: mission task_id taken and not yet paid (node type 3), and (operator 6) the
    condition also (node type 2) when given."""
    if also is None:
        return s16(3) + s16(task_id) + s16(0) + s16(0) + s32(1)
    return s16(3) + s16(task_id) + s16(6) + s16(2) + also


def only_if(at, condition, body):
    """Commands from index at: body runs only when the condition holds (opcode 12 jumps past it)."""
    return [command(12, condition + s16(at + 1 + len(body)))] + body


SAVED_GOLD = "攒够金钱"      # mission 4's goal: set by the board once 当前金钱 (the most gold held) reached 100
POTION_TRIED = "试过药品"     # mission 5's goal: set by the board once a potion was used (回复药, Item)


def mission_script():
    """m_board: the first time, take missions 1-5 (opcode 25, one dialog each) and set the flag.
    Then, when mission 4's or else mission 5's condition holds, set its goal and report (opcode 23,
    the last command run: the rewards follow the box a key closes); one mission a visit."""
    take = [command(25, s16(i)) for i in range(1, 6)] + [command(16, utf(MISSION_FLAG) + s32(1))]
    cmds = only_if(0, cond_var_equals(MISSION_FLAG, 0), take)
    report = len(cmds) + 5                                                # the last command
    cmds += only_if(len(cmds), cond_taken(4, cond_var_at_least("当前金钱", 100)),
                    [command(16, utf(SAVED_GOLD) + s32(1)), command(75, s16(report))])   # then jump to it
    cmds += only_if(len(cmds), cond_taken(5, cond_var_at_least("回复药", 1)),
                    [command(16, utf(POTION_TRIED) + s32(1)), REPORT])
    assert len(cmds) == report + 1
    return ("m_board", script(cmds))


# ---- game data ----

def effect(kind, amount):
    """One item effect: short len (type + args), short type, int amount."""
    return s16(6) + s16(kind) + s32(amount)


def script_effect(name):
    """Effect 14: runs the item script of that name (Item.runDropScript): "dropbox" or "dropkey"."""
    data = s16(14) + utf(name)
    return s16(len(data)) + data


ITEM_ICONS = 395       # the items' shared icon sheet (ItemEntry.icons), 16x16 cells; the menu draws (0, 64)


def item(type_code, item_id, name, text, level, value, effects):
    data = s16(len(effects)) + b"".join(effects)
    out = s16(type_code) + s16(item_id) + utf(name) + utf(text) + u8(level) + s16(value) + u8(0)
    out += s16(len(data)) + data + boolean(True)
    out += s16(ITEM_ICONS) + s16(item_id % 15 * 16) + s16(item_id // 15 % 20 * 16) + s16(16) + s16(16)
    return out


def graded(grades):
    """Effect 15, an upgradable equipment's effects by grade (Item.parseEffects): byte top grade, then per
    grade short len, byte, short, byte (unused), byte count, effects. Must be the item's last effect."""
    data = u8(len(grades))
    for effects in grades:
        block = u8(0) + s16(0) + u8(0) + u8(len(effects)) + b"".join(effects)
        data += s16(len(block)) + block
    return s16(2 + len(data)) + s16(15) + data


def make_items():
    """items.dat (SCR_T): short count, items; ids ascending. Menu rows by id (GameView): weapons 0-9,
    armours 10-16, consumables in the list; 81, 34, 36, 35, 38 the upgrade stones."""
    items = [
        item(1, 0, "木剑", "一把普通的木剑，可以强化。", 1, 100,
             [graded([[effect(6, 5)], [effect(6, 8)], [effect(6, 12)]])]),   # weapon: attack +5/+8/+12 by grade
        item(1, 1, "铁剑", "一把结实的铁剑。", 1, 300, [effect(6, 12)]),        # weapon: attack +12
        item(1, 9, "飞剑", "一把飞剑，八级可用。", 8, 3000, [effect(6, 40)]),   # achievement 15: a level-8 weapon
        item(2, 10, "布甲", "一件普通的布甲。", 1, 100, [effect(7, 3)]),        # armour: defense +3
        item(2, 16, "仙甲", "一件仙甲。", 1, 3000, [effect(7, 20)]),            # achievement 16
        item(0, 17, "回复药", "补充生命100点。", 1, 50, [effect(0, 100)]),      # potion: life +100
        # the gold shop (SmsShopScreen.openItemShop); 21, 30, 32, 33 are used on purchase
        item(0, 19, "真元仙丹", "补充生命300点。", 1, 150, [effect(0, 300)]),
        item(8, 21, "天机石", "生命上限增加100点。", 1, 5000, [effect(4, 100)]),
        item(8, 30, "幻化石", "真气上限增加100点。", 1, 5000, [effect(5, 100)]),
        item(8, 32, "力量灵石", "攻击力增加10点。", 1, 500, [effect(6, 10)]),
        item(8, 33, "守护灵石", "防御增加5点。", 1, 500, [effect(7, 5)]),
        item(8, 34, "初级强化石", "强化装备用的石头，成功率随装备等级降低。", 1, 300, []),
        item(8, 35, "中级强化石", "强化装备用的石头，成功率随装备等级降低。", 1, 600, []),
        item(8, 36, "高级强化石", "强化装备用的石头，成功率随装备等级降低。", 1, 1200, []),
        item(8, 38, "幸运石", "强化装备用的石头，成功率随装备等级降低。", 1, 800, []),
        item(8, 81, "强化神石", "强化装备必定成功。", 1, 200, []),              # the stone that never fails
        item(8, 115, "半价卡", "商店物品半价。", 1, 10000, []),
        # 法宝 (Hero.equipped[2], GameView.treasureIds): key 3 the finisher; 神器 (equipped[3], artifactIds): key 9 the ultimate
        item(3, 118, "炽炎魔珠", "法宝。敌人头上出现3键提示时，按3键发出终结技。", 1, 1000, [effect(6, 5)]),
        item(3, 119, "寒冰古玉", "法宝。敌人头上出现3键提示时，按3键发出终结技。", 1, 1000, [effect(6, 5)]),
        item(3, 120, "玄武镜", "法宝。有真气时减少受到的伤害。", 1, 1000, [effect(7, 5)]),
        item(3, 121, "天灵盘", "法宝。敌人头上出现3键提示时，按3键发出终结技。", 1, 1000, [effect(6, 5)]),
        item(0, 127, "神水", "补满神力。", 1, 100, []),                       # Item.applyEffects fills the power
        item(4, 142, "神兵·轩辕", "神器。神力值满后按9键使用必杀技。", 1, 5000, [effect(6, 10)]),
        item(0, 152, "回城符", "回到村庄，可以反复使用。", 1, 100, [script_effect("dropkey")]),   # kept on use
        item(4, 153, "神兵·荒石", "神器。神力值满后按9键使用必杀技。", 1, 5000, [effect(6, 10)]),
        item(0, 160, "小还丹", "补充真气50点。", 1, 30, [effect(2, 50)]),      # Hero.refreshPotions: a qi potion
        item(0, 161, "聚气丹", "补充真气50点。", 1, 30, [effect(2, 50)]),
        item(4, 164, "神兵·破魔", "神器。神力值满后按9键使用必杀技。", 1, 5000, [effect(6, 10)]),
        item(0, BOX, "宝箱", "打开可以得到物品。", 1, 50, [script_effect("dropbox")]),   # its script takes it
    ]
    write("items.dat", scr_t(s16(len(items)) + b"".join(items)))


def make_npcdata():
    """npcdata.dat (SCR_T): short rows, short stride, rows x stride ints (Monster.resetStats)."""
    row = [50, 10,   # life, per level
           5, 2,     # attack, per level
           2, 1,     # defense, per level
           5, 1,     # attack power, per level
           99, 0]    # level from which life grows more, extra life per level
    wolf = [200, 0, 12, 0, 2, 0, 160, 0, 99, 0]   # row 1: the wolf, one kill is a level's exp; alive under the 法宝's 40% mark
    rows = [row, wolf]
    write("npcdata.dat", scr_t(s16(len(rows)) + s16(len(row)) + b"".join(s32(v) for r in rows for v in r)))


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


SHOP_ITEMS = [17, 19, 160, 161]       # stackable goods: the buy path adds the count bought


def shop_script():
    """shop1: the shopkeeper's talk script; opcode 50 opens the gold shop with these items."""
    return ("shop1", script([command(50, s16(len(SHOP_ITEMS)) + b"".join(s16(i) for i in SHOP_ITEMS))]))


BOX = 165
BOX_ASK = "是否开宝箱"          # set to 0 by the item use path (GameView.confirmSelection)
BOX_COUNT = "开宝箱"            # the boxes opened (ProgressData's achievements)


def take(item_id, count):
    """Opcode 30, flag false: the items are taken, a box shows the loss."""
    return command(30, boolean(False) + s16(item_id) + u8(count) + u8(0))


def give(item_id, count):
    """Opcode 76: the item is added, a message says so."""
    return command(76, s16(item_id) + s16(count) + u8(0))


def box_script():
    """dropbox, run by the box's use (item 165, which the use path keeps): asks under the name the use
    path clears (是否开宝箱, 0: open); then takes the box and counts it; the first box holds the cloth
    armour and the iron sword, the later ones two potions. Equipment comes by opcode 76: opcode 30's first
    armour opens the equipment tutorial, whose texts nothing loads."""
    ask = command(28, utf("是否开宝箱？") + utf(BOX_ASK) + u8(2) + utf("打开") + utf("取消"))
    return ("dropbox", script([ask, command(12, cond_var_equals(BOX_ASK, 0) + s16(9)),
                               take(BOX, 1), command(17, utf(BOX_COUNT) + s32(1)),
                               command(12, cond_var_equals(BOX_COUNT, 1) + s16(8)),
                               give(10, 1), give(1, 1), command(75, s16(9)),
                               give(17, 2)]))


def recall_script():
    """dropkey, run by the use of 回城符 (item 152, which the use path keeps): back to the village, as to_map1."""
    return ("dropkey", script([LEAVE_MAP] + map1_scene((3, 2)) + [SKIPPED]))


def make_scripts():
    idx, pkg = pack([box_script(), recall_script()] + scene_scripts() + [mission_script()])
    write("out.idx", idx)
    write("out.pkg", pkg)


# ---- the first maps: scenes, exits, the villager's talk, the wolf ----

HERO_NAME = "文清槐"                # the name GameView gives the hero it makes for a saved game
NPC_NAME = "村长"
ELDER_NAME = "道长"                 # gives a 法宝, then a 神器
MONSTER_NAME = "野狼"
NPC_ROLE = "role3.dat"
MONSTER_ROLE = "role2.dat"


def tile_at(tx, ty):
    """Pixel position of a tile's centre (x, y), as positions are given in scripts."""
    return tx * 16 + 8, ty * 16 + 8


def place(label, tx, ty):
    x, y = tile_at(tx, ty)
    return command(5, utf(label) + s16(x) + s16(y) + boolean(False))      # setActorPos


def monster(role, label, level, tx, ty):
    return [command(3, utf(role) + utf(label) + u8(level)),              # createMonster
            place(label, tx, ty),
            command(6, utf(label) + boolean(True))]                       # show it


def map1_scene(hero_tile):
    """map1: the hero, the village head (talks), a wolf; the exit east and the board are in the map file."""
    return [command(11, utf(MAP_NAME)),                                   # setMapInfo
            command(85, s16(MAP_ID)),                                     # the minimap's current place
            command(2, utf(HERO_NAME)),                                   # createHero (once)
            place(HERO_NAME, *hero_tile)] \
        + monster(NPC_ROLE, NPC_NAME, 1, 6, 4) \
        + [command(22, utf(NPC_NAME) + u8(0) + utf("talk_npc1"))] \
        + [command(32, utf(SHOP_SHEET) + utf("56") + utf("104") + utf("shop1") + utf("null") + utf("商人"))] \
        + monster(NPC_ROLE, ELDER_NAME, 1, 2, 14) + [command(22, utf(ELDER_NAME) + u8(0) + utf("talk_elder"))] \
        + monster(MONSTER_ROLE, MONSTER_NAME, 1, 12, 12) + [wolf_drop()] \
        + [command(33, boolean(True))]                                    # toggleStart: play


# Leaving a map (toggleStart false) runs GameView.resetGame, which rewinds the running script:
# it goes on from its first command again with its counter one ahead, so its last command
# is skipped: a no-op (opcode 14) ends each such script.
LEAVE_MAP = command(33, boolean(False))
# Missions pay out only when a script reports them (opcode 23: the rewards follow the box a key
# closes); a goal met elsewhere shows the box alone. So the script that meets a goal reports it.
REPORT = command(23)
SKIPPED = command(14)


def map2_scene():
    return [LEAVE_MAP,                                                    # leave the map (loading)
            command(11, utf(MAP2_NAME)),
            command(85, s16(MAP2_ID)),
            place(HERO_NAME, 2, 10)] \
        + monster(MONSTER_ROLE, MONSTER_NAME, 1, 9, 6) + [wolf_drop()] \
        + [command(33, boolean(True))]


def wolf_drop():
    """The wolf's death script (trigger slot 1): its drop, a potion (item 17) and a box. The role's own
    drop table only drops while GameView.flagAi is set, which nothing sets."""
    return command(22, utf(MONSTER_NAME) + u8(1) + utf("wolf_drop"))


def award(item_id):
    """Opcode 30, the item award: given (not taken), item id, count 1, level 1."""
    return command(30, boolean(True) + s16(item_id) + u8(1) + u8(1))


def elder_talk():
    """talk_elder: the first talk gives the 法宝 炽炎魔珠 (118) and teaches 御剑飞天 (the variable the fly spots
    ask for: skill 4 has no row on the skill pages); the second gives the 神器 轩辕 (142), whose tutorial
    (GameView.startArtifactTutorial) runs on to its end, 神器教学 being set."""
    given_gem, given_tier, end = "得到法宝", "得到神器", command(29)
    gem = talk(["你根骨不错，这颗炽炎魔珠就送给你吧，御剑飞天之术也一并传给你。"]) + [award(118),
          command(16, utf("御剑飞天") + s32(1)), command(16, utf(given_gem) + s32(1)), end]
    tier = talk(["这件上古神兵也交给你了。"]) + [award(142), command(16, utf("神器教学") + s32(1)),
                                             command(16, utf(given_tier) + s32(1)), end]
    # opcode 12: when the condition fails, go on from the given command
    return ("talk_elder", script([command(12, cond_var_equals(given_gem, 0) + s16(1 + len(gem)))] + gem
                                 + [command(12, cond_var_equals(given_tier, 0) + s16(2 + len(gem) + len(tier)))] + tier
                                 + talk(["好好修炼吧。"])))


def talk(lines):
    """One dialog box per line (showTextBuffer); a key closes it and the next follows."""
    return [command(45, utf(line) + boolean(False)) for line in lines]


def scene_scripts():
    to_map2 = map2_scene()          # mission 3; run rewound (see LEAVE_MAP), a jump lands a command early: to the end
    to_map2 += only_if(len(to_map2), cond_taken(3), [command(16, utf("到过山林") + s32(1)), REPORT, SKIPPED])
    wolf_drop = [command(76, s16(17) + s16(1) + u8(0)), give(BOX, 1)]                # giveItem: a potion, a box
    wolf_drop += only_if(len(wolf_drop), cond_taken(1), [command(17, utf(MONSTER_NAME) + s32(1))])  # mission 1's counter
    wolf_drop += only_if(len(wolf_drop), cond_taken(1, cond_var_at_least(MONSTER_NAME, 2)), [REPORT])
    talk_npc1 = talk(["年轻人，村外的野狼越来越多了。", "东边的出口通往山林，小心行事。"])
    talk_npc1 += only_if(len(talk_npc1), cond_taken(2), [command(16, utf("村长对话") + s32(1)), REPORT])  # mission 2
    return [("scene1_1", script(map1_scene((3, 2)) + [command(76, s16(17) + s16(3) + u8(0))])),  # 3 potions
            ("to_map2", script(to_map2)),
            ("to_map1", script([LEAVE_MAP] + map1_scene((17, 10)) + [SKIPPED])),
            ("wolf_drop", script(wolf_drop)),
            shop_script(),
            elder_talk(),
            ("talk_npc1", script(talk_npc1))]


# ---- animations (Effects: /anim.idx + /anim.pkg, entry "<id>" = TileMap bytes + SpriteFrameInfo bytes) ----

HERO_ANIM = 1          # ResourceIds.WEAPONS: the hero body, several images
MONSTER_ANIM = 2
NPC_ANIM = 3
ANIM_IDS = range(0, 200)
GROUPS = 16
HERO_IMAGE = 300
MONSTER_IMAGE = 390
NPC_IMAGE = 391

# entity sheet groups: stand, walk, strike, hurt, jump; each + direction (0 up, 1 down, 2 left, 3 right)
STAND, WALK, STRIKE, HURT, JUMP = 0, 4, 8, 12, 16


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


def rect(x1, y1, x2, y2):
    return s16(x1) + s16(y1) + s16(x2) + s16(y2)


def entity_map():
    """A 16x24 body standing on its feet (the position); frame 0 the body (body box only),
    frames 1-4 the strike up/down/left/right (body box plus a hit box in front)."""
    body = rect(-8, -24, 8, 0)
    hits = [rect(-12, -44, 12, -16), rect(-12, -8, 12, 20), rect(-28, -24, 0, 0), rect(0, -24, 28, 0)]
    data = s16(1) + s16(0) + s16(0) + s16(16) + s16(24)        # module 0: the body
    data += s16(5)
    for f in range(5):
        data += body                                          # base rect
        data += boolean(f > 0) + (hits[f - 1] if f > 0 else b"")  # hit box
        data += boolean(True) + body                          # body box
        data += s16(1) + s16(0) + u8(0) + s16(-8) + s16(-24)
    groups = []
    for d in range(4):
        groups.append([(4, 0)])                               # stand
    for d in range(4):
        groups.append([(2, 0), (2, 0)])                       # walk
    for d in range(4):
        groups.append([(2, 0), (1, 1 + d), (3, 0), (2, 0)])    # strike: its hit box one frame long, one hit a strike
    for d in range(4):
        groups.append([(3, 0), (3, 0)])                       # hurt, fall
    for d in range(4):
        groups.append([(1, 0)] * 6)                           # jump: Hero.startJump paces frames 0-4
    data += s16(len(groups))
    for g, frames in enumerate(groups):
        data += utf("g%d" % g) + s16(len(frames)) + b"".join(u8(t) + s16(f) for t, f in frames)
    return data


def frame_info(anim_id):
    """SpriteFrameInfo: UTF name, byte n, images (short id, bool palette)."""
    if anim_id == HERO_ANIM:
        ids = [HERO_IMAGE, 301, 302, 303]
        return utf("hero") + u8(len(ids)) + b"".join(s16(i) + boolean(False) for i in ids)
    if anim_id == MONSTER_ANIM:
        return utf("wolf") + u8(1) + s16(MONSTER_IMAGE) + boolean(False)
    if anim_id == NPC_ANIM:
        return utf("npc") + u8(1) + s16(NPC_IMAGE) + boolean(False)
    return utf("a%d" % anim_id) + u8(1) + s16(399) + boolean(False)


SHOP_ANIM = 120
SWORD_ANIM = 121       # the finisher's falling sword
BURST_ANIM = 122       # the ultimate's burst over the screen
SHOP_SHEET = "role90.dat"


def boxed_anim(name, box):
    """One 16x24 frame whose box (layer A) is where it touches: the shopkeeper's talk box (a fixture,
    createChest), an attack's hit box."""
    data = s16(1) + s16(0) + s16(0) + s16(16) + s16(24)
    data += s16(1) + box + boolean(True) + box + boolean(True) + box
    data += s16(1) + s16(0) + u8(0) + s16(-8) + s16(-24)
    data += s16(GROUPS) + b"".join(utf("g%d" % g) + s16(1) + u8(1) + s16(0) for g in range(GROUPS))
    return data + utf(name) + u8(1) + s16(NPC_IMAGE) + boolean(False)


def shop_sheet():
    """role90.dat: the shopkeeper's sheet (Frames): short, UTF, one FrameInfo block, no second block."""
    return (SHOP_SHEET, s16(0) + utf("shop") + frame_block(SHOP_ANIM, 0) + u8(0xff))


def make_animations():
    entities = (HERO_ANIM, MONSTER_ANIM, NPC_ANIM)
    boxed = {SHOP_ANIM: boxed_anim("shop", rect(-8, -24, 8, 0)), SWORD_ANIM: boxed_anim("sword", rect(-8, -32, 8, 0)),
             BURST_ANIM: boxed_anim("burst", rect(-120, -120, 120, 120))}
    idx, pkg = pack([(str(i), boxed.get(i) or (entity_map() if i in entities else tile_map()) + frame_info(i))
                     for i in ANIM_IDS])
    write("anim.idx", idx)
    write("anim.pkg", pkg)


# ---- roles ----

HERO_STATES = 10
# hero states: 0 strike, 1 walk, 2 stand, 4 hurt, 6 jump, 9 fly; the rest stand
HERO_GROUPS = {0: STRIKE, 1: WALK, 4: HURT, 5: HURT, 6: JUMP, 7: HURT, 9: WALK}
# monster states: 1 walk, 2 stand, 3 strike, 4 hurt, 5 and 7 fall
MONSTER_GROUPS = {1: WALK, 3: STRIKE, 4: HURT, 5: HURT, 7: HURT}


def frame_block(anim_id, speed, group=STAND):
    """Animation block tag 0 (FrameInfo): byte, offsets, 4 directions x (count, (anim id, group))."""
    data = u8(0) + u8(0)
    if speed:
        data += boolean(True) + u8(speed) + u8(speed)
    else:
        data += boolean(False)
    for direction in range(4):
        data += u8(1) + s16(anim_id) + s16(group + direction)
    return data


def hero_role():
    """role1.dat (Hero.loadData)."""
    stats = [(0, 100), (1, 5), (2, 10), (3, 50), (5, 5), (6, 90), (7, 5)]
    data = s16(0) + s16(len(stats)) + b"".join(s16(k) + s16(v) for k, v in stats)
    data += u8(0) + u8(HERO_STATES)
    for state in range(HERO_STATES):
        data += frame_block(HERO_ANIM, 4 if state in (1, 9) else 0, HERO_GROUPS.get(state, STAND))
    data += boolean(False)
    data += u8(1) + action_script("终结技", FINISHER) + u8(0)     # finisherScripts[0]: the finisher (key 3)
    data += u8(1) + action_script("必杀技", ULTIMATE)             # ultimateScripts[0]: the ultimate (key 9)
    data += u8(0)                       # no strings
    return data


FINISHER = 17          # GameView.handleAction: 17 the 法宝's finisher strikes, 5 the 神器's ultimate
ULTIMATE = 5


def action_script(name, event):
    """ActionScript.load: byte, UTF name, UTF, 2 bytes, kind 0, no code, 2 shorts; the hero's animation
    (AnimationData, tag 1: one row, the strike groups, one action code per frame: the event at frame 1);
    no second block, 2 booleans, byte, Skill type 0 (none), byte, byte 0."""
    anim = u8(1) + u8(0) + u8(1) + u8(0) + b"".join(s16(HERO_ANIM) + s16(STRIKE + d) + u8(0) for d in range(4))
    anim += u8(4) + bytes([0, event, 0, 0])
    return (u8(0) + utf(name) + utf("") + u8(0) + u8(0) + u8(0) + u8(0) + s16(0) + s16(0) + anim
            + boolean(False) + boolean(False) + boolean(False) + u8(0) + u8(0) + u8(0) + u8(0))


def equip_effect(kind, flags, lifetime, scale, anim_id, fall):
    """roleN.dat of a worn 法宝 (41-43, the finisher's strike) or 神器 (15-17, the ultimate's burst), read by
    Effect.load: short id, short type, short flags (bit 0 centered), int lifetime in frames, short scale (% of
    attack), no image, no cast effect; the flight (FrameInfo: offsets x 0, y the fall per frame); no hit."""
    flight = u8(0) + u8(0) + boolean(True) + u8(0) + u8(fall)
    flight += b"".join(u8(1) + s16(anim_id) + s16(d) for d in range(4))
    return s16(kind) + s16(kind) + s16(flags) + s32(lifetime) + s16(scale) + s16(-1) + s16(-1) + flight + u8(0xff)


def monster_role(type_id, anim_id, flags, drops, speed):
    """roleN.dat (Role.loadFromFile): flags bit 0 passive, 6 hostile (Monster.hostile);
    stats from npcdata.dat row 1; drops (item id, chance %); one action per state 0..7."""
    data = s16(type_id) + s16(0) + s16(40) + s16(15) + s16(1) + s16(flags)
    data += s16(0) * 4                  # no area
    data += u8(len(drops)) + b"".join(s16(i) + s16(0) + s16(c) for i, c in drops)
    data += u8(0)                       # no patrol: wanders
    data += u8(8)
    for state in range(8):
        data += frame_block(anim_id, speed if state == 1 else 0, MONSTER_GROUPS.get(state, STAND))
    return data


def make_roles():
    roles = [("role1.dat", hero_role()),
             (MONSTER_ROLE, monster_role(2, MONSTER_ANIM, 64, [(17, 100)], 2)),     # type id = the file's number
             (NPC_ROLE, monster_role(3, NPC_ANIM, 1, [], 0)),                    # (a save reloads role<type id>.dat)
             shop_sheet()]
    roles += [("role%d.dat" % k, equip_effect(k, 0, 12, 100, SWORD_ANIM, 10)) for k in (41, 42, 43)]
    roles += [("role%d.dat" % k, equip_effect(k, 1, 12, 300, BURST_ANIM, 0)) for k in (15, 16, 17)]
    idx, pkg = pack(roles)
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
MAP2_NAME = "map2"
MAP2_ID = 2
MAP_TILESET = 398      # a 240x320 image: 15 x 20 tiles of 16x16
MAP_COLS = 20
MAP_ROWS = 20
GRASS, WALL, EXIT = 0, 1, 2
MAP1_EXIT = [(19, 9), (19, 10)]        # east edge, to map2
MAP2_EXIT = [(0, 9), (0, 10)]          # west edge, back to map1
OWN_IMAGES = {MAP_TILESET: "tiles.png", HERO_IMAGE: "hero.png", MONSTER_IMAGE: "wolf.png", NPC_IMAGE: "npc.png"}


def make_own_images():
    """The tile sheet (0 grass, 1 wall, 2 exit) and the bodies of the entity sheets."""
    colours = [(60, 140, 60), (110, 110, 110), (40, 80, 200), (20, 20, 20)]

    def tile_pixel(x, y):
        tile = y // 16 * 15 + x // 16
        return 0 if tile > 2 else 3 if x % 16 == 0 or y % 16 == 0 else tile
    write("tiles.fs", scr_t(png(240, 320, colours, tile_pixel)))
    write("hero.fs", scr_t(framed_png(32, 32, (220, 60, 60), (255, 255, 255))))
    write("wolf.fs", scr_t(framed_png(32, 32, (120, 60, 20), (0, 0, 0))))
    write("npc.fs", scr_t(framed_png(32, 32, (230, 200, 60), (0, 0, 0))))


def map_file(map_id, cols, rows, walls, exits, scripts, spots=()):
    """Map file /<name> (Inventory): short id, short tileset, short cols, short rows,
    ground tiles (short), flags (byte, bit 0 blocked), short spot count, short script count,
    (UTF script, short tx, short ty) each: the script runs when the hero steps on its tile.
    Spots: (tx, ty, kind 1 jump / 2 fly, direction, jump pixels or fly target tx, fly target ty).
    A wall round the edge, the given inner walls, gaps at the exits."""
    ground = []
    flags = b""
    for ty in range(rows):
        for tx in range(cols):
            edge = tx in (0, cols - 1) or ty in (0, rows - 1)
            if (tx, ty) in exits:
                tile = EXIT
            elif edge or (tx, ty) in walls:
                tile = WALL
            else:
                tile = GRASS
            ground.append(tile)
            flags += u8(1 if tile == WALL else 0)
    data = s16(map_id) + s16(MAP_TILESET) + s16(cols) + s16(rows)
    data += b"".join(s16(t) for t in ground) + flags
    data += s16(len(spots)) + b"".join(s16(tx) + s16(ty) + u8(kind) + u8(d) + s16(a) + s16(b)
                                       for tx, ty, kind, d, a, b in spots)
    placed = [(name, tile) for name, tiles in scripts for tile in tiles]
    data += s16(len(placed)) + b"".join(utf(name) + s16(tx) + s16(ty) for name, (tx, ty) in placed)
    return data


def make_map():
    pond = [(tx, ty) for tx in range(8, 11) for ty in range(7, 9)]
    # west of the pond, heading east: a jump over it from row 7, a flight over it from row 8 to tile (11, 8)
    spots = [(7, 7, 1, 3, 64, 0), (7, 8, 2, 3, 11, 8)]
    write(MAP_NAME, map_file(MAP_ID, MAP_COLS, MAP_ROWS, pond, MAP1_EXIT,
                                [("to_map2", MAP1_EXIT), ("m_board", MISSION_BOARD)], spots))
    rocks = [(6, ty) for ty in range(3, 8)]
    write(MAP2_NAME, map_file(MAP2_ID, 15, 20, rocks, MAP2_EXIT, [("to_map1", MAP2_EXIT)]))


def main():
    os.makedirs(OUT, exist_ok=True)
    make_own_images()
    make_images()
    make_title_background()
    make_soft_key_background()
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
