/*
 * Holds the main screen's state in one MainUiState flow and drives it from three sources: Shizuku
 * status changes, the caffeine service state and user actions. Each status emission updates the
 * state, runs the self fix once when Shizuku becomes ready, then reloads diagnostics through
 * refreshAll. Fix and command actions refuse to run unless Shizuku is ready; otherwise they mark
 * the state busy, run shell commands through runAndLog so each one is logged, then refresh and
 * post a banner. OTA checks, downloads and installs go through OtaUpdater, with progress and
 * messages kept in the same state.
 */
package com.melmetia.noticefix.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.LogEntry
import com.melmetia.noticefix.core.RealmeDiagnostics
import com.melmetia.noticefix.core.resolveStrings
import com.melmetia.noticefix.ota.OtaCheckResult
import com.melmetia.noticefix.ota.OtaUpdater
import com.melmetia.noticefix.shizuku.ShellResult
import com.melmetia.noticefix.shizuku.ShizukuShellManager
import com.melmetia.noticefix.shizuku.ShizukuStatus
import com.melmetia.noticefix.tiles.CaffeineMode
import com.melmetia.noticefix.tiles.CaffeineService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NoticeFixViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stores the chosen language under "app_language" and the user-added packages under
     * "custom_packages"; the package set is read again on every refresh, so additions show up at
     * once.
     */
    private val prefs = application.getSharedPreferences("noticefix_prefs", Context.MODE_PRIVATE)
    val shizukuManager = ShizukuShellManager(application)

    /**
     * The language comes from prefs, with "system" passed when nothing has been saved yet; every
     * other field starts at its MainUiState default.
     */
    private val _uiState = MutableStateFlow(
        MainUiState(
            language = AppLanguage.fromCode(
                prefs.getString("app_language", "system"),
            ),
        ),
    )
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /**
     * Stamps log entries with wall-clock time in the default locale, for example 14:05:09.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * Read and set only by ensureSelfWhitelisted.
     */
    private var selfWhitelisted = false

    private fun getCustomPackages(): MutableSet<String> {
        // Returns a new mutable copy, so adding to it never touches the set held by prefs; a
        // missing key gives an empty set.
        val stored = prefs.getStringSet("custom_packages", emptySet()) ?: emptySet()
        return stored.toMutableSet()
    }

    init {
        // Paired with unregister in onCleared, so the listener lives exactly as long as this view
        // model.
        shizukuManager.register()

        viewModelScope.launch {
            shizukuManager.status.collect { status ->
                _uiState.update { it.copy(shizukuStatus = status) }
                // Self fix runs before refreshAll, so the refreshed target list already reflects
                // it.
                if (status == ShizukuStatus.READY) {
                    ensureSelfWhitelisted()
                }
                // Runs on every status emission, including not-ready ones, so the lists are
                // reloaded whenever Shizuku becomes available or is lost.
                refreshAll()
            }
        }

        viewModelScope.launch {
            CaffeineService.state.collect { caffeineState ->
                _uiState.update {
                    it.copy(
                        caffeineState = caffeineState,
                        statusBanner = caffeineState.message ?: it.statusBanner,
                    )
                }
            }
        }

        // Silent check: only UpdateAvailable changes state, and up-to-date or error results show
        // nothing.
        checkOta(manual = false)
    }

    override fun onCleared() {
        shizukuManager.unregister()
        super.onCleared()
    }

    // Applies the app fix commands to this app itself, once per view model.
    private suspend fun ensureSelfWhitelisted() {
        if (selfWhitelisted) return
        // The flag is set before the commands run, so a failed command is not retried on later
        // READY emissions.
        selfWhitelisted = true
        val pkg = getApplication<Application>().packageName
        RealmeDiagnostics.fixAppCommands(pkg).forEach { command ->
            shizukuManager.exec(command)
        }
    }

    fun setLanguage(language: AppLanguage) {
        prefs.edit().putString("app_language", language.code).apply()
        _uiState.update { it.copy(language = language) }
    }

    fun setCaffeineMode(mode: CaffeineMode) {
        // Clearing first lets a fresh error from the service state show again, even if it repeats
        // the last text.
        _uiState.update { it.copy(statusBanner = null) }
        CaffeineService.setMode(getApplication(), mode)
    }

    fun addCustomPackage(packageName: String) {
        val current = getCustomPackages()
        current.add(packageName)
        // Writes the whole new set; adding a package already present leaves the set unchanged.
        prefs.edit().putStringSet("custom_packages", current).apply()
        refreshAll()
    }

    fun refreshAll() {
        viewModelScope.launch {
            // Reads the status that the init collector has already stored, so a refresh started
            // from that collector sees the new status.
            val shizukuReady = _uiState.value.shizukuStatus == ShizukuStatus.READY
            val summary = RealmeDiagnostics.loadDeviceSummary(shizukuManager, shizukuReady)
            // System checks need shell access; without Shizuku the list is emptied rather than
            // kept stale.
            val systemChecks = if (shizukuReady) {
                RealmeDiagnostics.loadSystemChecks(shizukuManager)
            } else {
                emptyList()
            }
            val targets = RealmeDiagnostics.loadTargetApps(
                context = getApplication(),
                customPackages = getCustomPackages(),
                shizuku = shizukuManager,
                hasShizuku = shizukuReady,
            )
            _uiState.update {
                it.copy(
                    deviceSummary = summary,
                    systemChecks = systemChecks,
                    targetApps = targets,
                )
            }
        }
    }

    fun loadInstalledAppsForPicker() {
        viewModelScope.launch {
            val apps = RealmeDiagnostics.loadUserInstalledApps(getApplication())
            _uiState.update { it.copy(installedUserApps = apps) }
        }
    }

    fun fixAllRecommended() {
        // Strings are resolved when the call is made, so the final banner uses that language even
        // if it changes mid-run.
        val strings = resolveStrings(_uiState.value.language)

        if (_uiState.value.shizukuStatus != ShizukuStatus.READY) {
            _uiState.update { it.copy(statusBanner = strings.quickFixNeedShizuku) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true) }

            // Example: checks a (optimal), b (not optimal) and athena (not optimal) run only b's
            // fixCommand.
            val systemWarnings = _uiState.value.systemChecks.filter {
                it.id != "athena" && !it.isOptimal
            }
            systemWarnings.forEach { check ->
                runAndLog(check.fixCommand)
            }

            // Uses the target list from the last refresh; apps not installed are skipped and not
            // counted in the banner.
            val installedApps = _uiState.value.targetApps.filter { it.isInstalled }
            installedApps.forEach { app ->
                RealmeDiagnostics.fixAppCommands(app.packageName).forEach { command ->
                    runAndLog(command)
                }
            }

            // refreshAll starts its own coroutine and does not suspend here, so busy is cleared
            // and the banner set without waiting for the reload.
            refreshAll()
            _uiState.update {
                it.copy(
                    isBusy = false,
                    statusBanner = if (strings.isVi) {
                        "Đã tối ưu xong ${installedApps.size} ứng dụng & hệ thống."
                    } else {
                        "Optimized ${installedApps.size} apps & system settings."
                    },
                )
            }
        }
    }

    fun fixSingleApp(packageName: String) {
        val strings = resolveStrings(_uiState.value.language)
        if (_uiState.value.shizukuStatus != ShizukuStatus.READY) {
            _uiState.update { it.copy(statusBanner = strings.quickFixNeedShizuku) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true) }
            RealmeDiagnostics.fixAppCommands(packageName).forEach { command ->
                runAndLog(command)
            }
            refreshAll()
            _uiState.update {
                it.copy(
                    isBusy = false,
                    statusBanner = if (strings.isVi) "Đã tối ưu $packageName" else "Optimized $packageName",
                )
            }
        }
    }

    fun runSystemCommand(command: String) {
        val strings = resolveStrings(_uiState.value.language)
        if (_uiState.value.shizukuStatus != ShizukuStatus.READY) {
            _uiState.update { it.copy(statusBanner = strings.quickFixNeedShizuku) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true) }
            val result = runAndLog(command)
            refreshAll()
            _uiState.update {
                it.copy(
                    isBusy = false,
                    statusBanner = if (result.isSuccess) {
                        if (strings.isVi) "Thực thi thành công." else "Executed successfully."
                    } else {
                        "Error: ${result.output}"
                    },
                )
            }
        }
    }

    /**
     * Runs one command, prepends a log entry and returns the result so callers can react to it.
     */
    private suspend fun runAndLog(command: String): ShellResult {
        val result = shizukuManager.exec(command)
        val entry = LogEntry(
            timestamp = timeFormat.format(Date()),
            command = command,
            result = result.output.ifBlank { if (result.isSuccess) "OK" else "Exit ${result.exitCode}" },
            isError = !result.isSuccess,
        )
        _uiState.update { state ->
            state.copy(logs = (listOf(entry) + state.logs).take(100))
        }
        return result
    }

    fun clearBanner() {
        _uiState.update { it.copy(statusBanner = null) }
    }

    fun clearLogs() {
        _uiState.update { it.copy(logs = emptyList()) }
    }

    fun checkOta(manual: Boolean) {
        val strings = resolveStrings(_uiState.value.language)
        viewModelScope.launch {
            if (manual) {
                _uiState.update { it.copy(otaMessage = strings.otaChecking) }
            }
            // Only a manual check shows "checking", up-to-date or error messages; an available
            // update always sets otaRelease and clears any message.
            when (val result = OtaUpdater.checkForUpdate()) {
                is OtaCheckResult.UpdateAvailable -> {
                    _uiState.update {
                        it.copy(
                            otaRelease = result.release,
                            otaMessage = null,
                        )
                    }
                }

                OtaCheckResult.UpToDate -> {
                    if (manual) {
                        _uiState.update { it.copy(otaMessage = strings.otaUpToDate) }
                    }
                }

                is OtaCheckResult.Error -> {
                    if (manual) {
                        _uiState.update {
                            it.copy(otaMessage = strings.otaCheckError(result.message))
                        }
                    }
                }
            }
        }
    }

    fun dismissOtaDialog() {
        val release = _uiState.value.otaRelease
        // No-op when there is no release; a forced update cannot be dismissed and keeps its
        // dialog.
        if (release == null || release.forceUpdate) return
        _uiState.update {
            it.copy(otaRelease = null, otaDownloadProgress = null)
        }
    }

    fun clearOtaMessage() {
        _uiState.update { it.copy(otaMessage = null) }
    }

    fun downloadAndInstallOta() {
        val strings = resolveStrings(_uiState.value.language)
        // Does nothing when no release is pending.
        val release = _uiState.value.otaRelease ?: return
        viewModelScope.launch {
            // Progress starts at 0 so the UI shows the download at once; the callback then
            // replaces it with each reported value.
            _uiState.update { it.copy(otaDownloadProgress = 0f) }
            val result = OtaUpdater.downloadApk(
                context = getApplication(),
                apkUrl = release.apkUrl,
                expectedSha256 = release.sha256,
            ) { progress ->
                _uiState.update { it.copy(otaDownloadProgress = progress) }
            }
            // Cleared before the result is checked, so the progress indicator goes away on both
            // success and failure.
            _uiState.update { it.copy(otaDownloadProgress = null) }
            result
                .onSuccess { file ->
                    OtaUpdater.installApk(getApplication(), file)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            otaMessage = strings.otaDownloadFailed(error.message ?: "Error"),
                        )
                    }
                }
        }
    }
}
