package com.zenvatix.siodroid;

/**
 * Sync screen, opened by pIdioma.ShowSincronizarForm.
 */
public class pSincronizar extends cSiodroidActivity {
}
