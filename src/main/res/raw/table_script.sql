CREATE TABLE GAME (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    GameName TEXT,
    Date TEXT,
    hh INTEGER,
    mm INTEGER,
    ss INTEGER,
    playerName1 TEXT,
    playerName2 TEXT,
    GameMode INTEGER,
    GameType INTEGER,
    ColNumber INTEGER,
    RowNumber INTEGER,
    Level INTEGER,
    FilledBox TEXT
);
CREATE VIEW VIEW_GAME AS
    SELECT _id, GameName, Date, hh, mm, ss, playerName1, playerName2, GameMode, GameType,
        ColNumber, RowNumber, Level, FilledBox
    FROM GAME
