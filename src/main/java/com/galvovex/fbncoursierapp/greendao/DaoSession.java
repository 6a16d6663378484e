/*
 * Builds one session's DAOs from the configurations DaoMaster registered. Each configuration is
 * cloned, given an identity scope of the requested type, and handed to a new DAO bound to this
 * session. The DAOs are then registered by entity class, so the session's generic entity methods
 * can route to them.
 */
package com.galvovex.fbncoursierapp.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session (and their identity scopes), in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig curSendInfoDaoConfig;
    private final DaoConfig hisSendInfoDaoConfig;
    private final DaoConfig terminalDaoConfig;

    private final CurSendInfoDao curSendInfoDao;
    private final HisSendInfoDao hisSendInfoDao;
    private final TerminalDao terminalDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope; otherwise sessions from one
        // DaoMaster would share cached entities. The map must hold this DAO class, or get returns
        // null and the clone throws.
        curSendInfoDaoConfig = daoConfigMap.get(CurSendInfoDao.class).clone();
        curSendInfoDaoConfig.initIdentityScope(type);

        hisSendInfoDaoConfig = daoConfigMap.get(HisSendInfoDao.class).clone();
        hisSendInfoDaoConfig.initIdentityScope(type);

        terminalDaoConfig = daoConfigMap.get(TerminalDao.class).clone();
        terminalDaoConfig.initIdentityScope(type);

        curSendInfoDao = new CurSendInfoDao(curSendInfoDaoConfig, this);
        hisSendInfoDao = new HisSendInfoDao(hisSendInfoDaoConfig, this);
        terminalDao = new TerminalDao(terminalDaoConfig, this);

        // The keys here are entity classes, not DAO classes.
        registerDao(CurSendInfo.class, curSendInfoDao);
        registerDao(HisSendInfo.class, hisSendInfoDao);
        registerDao(Terminal.class, terminalDao);
    }

    public CurSendInfoDao getCurSendInfoDao() {
        return curSendInfoDao;
    }

    public HisSendInfoDao getHisSendInfoDao() {
        return hisSendInfoDao;
    }

    public TerminalDao getTerminalDao() {
        return terminalDao;
    }
}
