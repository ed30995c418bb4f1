/*
 * Supplies the app's user-facing text as two fixed sets, Vietnamese and English, and picks one set
 * for a chosen language setting. Each set is a single AppStrings value built once when the file
 * loads. Plain labels are strings, while texts that embed a count, version, target or error
 * message are lambdas the caller invokes with that value. Both sets are private, so resolveStrings
 * is the only way to reach them, and every call returns one of the same two shared instances
 * rather than a new object.
 */
package com.melmetia.noticefix.core

import java.util.Locale

/**
 * Vietnamese set, chosen by VI or by SYSTEM under a Vietnamese default locale; isVi = true records
 * which set this is. The two language-name labels, langVi and langEn, keep their native spelling
 * and are identical in both sets, so a language picker reads the same whichever set is active.
 * Formatted entries take an already-computed value and only insert it, so quickFixPending with
 * count = 3 embeds the digit 3 in its sentence.
 */
private val viStrings = AppStrings(
    isVi = true, appSubtitle = "Realme China ROM Notice Fix", tabOverview = "Tổng quan", tabApps = "Ứng dụng",
    tabTools = "Công cụ", refresh = "Làm mới", langAuto = "Theo máy", langVi = "Tiếng Việt", langEn = "English",
    shizukuReadyTitle = "Shizuku đã sẵn sàng", shizukuReadyDesc = "Có quyền shell (UID 2000) để tự động áp dụng các bản vá nền.",
    shizukuPermTitle = "Cần cấp quyền Shizuku", shizukuPermDesc = "Bấm nút bên dưới để cho phép NoticeFix chạy lệnh qua Shizuku.",
    shizukuConnectingTitle = "Đang kết nối Shizuku...", shizukuConnectingDesc = "Đang khởi tạo UserService...",
    shizukuNotRunningTitle = "Shizuku chưa chạy", shizukuNotRunningDesc = "Mở Shizuku và khởi chạy qua Gỡ lỗi không dây (Wireless Debugging).",
    shizukuNotInstalledTitle = "Chưa cài đặt Shizuku", shizukuNotInstalledDesc = "Cài Shizuku để tự động chạy lệnh ADB ngay trên máy không cần root.",
    grantShizuku = "Cấp quyền Shizuku", openShizuku = "Mở Shizuku", downloadShizuku = "Tải Shizuku",
    devOptionsBtn = "Tùy chọn NPH", quickFixTitle = "Tối ưu nhanh cho ROM nội địa",
    quickFixOptimal = "Các mục chính đã được tối ưu. Bạn vẫn nên bật Tự khởi chạy và khóa app trong đa nhiệm.",
    quickFixPending = { count -> "Phát hiện $count mục cần tối ưu (Doze whitelist, AppOps nền, Sleep Standby, Freezer)." },
    quickFixNeedShizuku = "Kết nối Shizuku để tự động whitelist, mở khóa chạy nền và tắt giới hạn GMS.",
    fixAllBtn = "Fix tất cả (Messenger + GMS + Hệ thống)", systemSettingsHeader = "Cài đặt hệ thống Realme / ColorOS",
    optimalBadge = "Đã tối ưu", applyBtn = { target -> "Áp dụng ($target)" }, tryDisableAthena = "Thử tắt Athena",
    restoreBtn = "Khôi phục", priorityAppsTitle = "Ứng dụng ưu tiên thông báo",
    priorityAppsDesc = "Messenger & Google Play Services cần luôn ở trạng thái Đã tối ưu.",
    addAppBtn = "Thêm app", notInstalled = "Chưa cài", needsFix = "Cần fix",
    dozeWhitelist = "Doze: Whitelist", dozeRestricted = "Doze: Giới hạn",
    fixBgDozeBtn = "Fix nền & Doze", appInfoBtn = "Chi tiết app",
    caffeineTitle = "Caffeine (Giữ sáng màn hình)",
    caffeineDesc = "Giữ màn hình sáng 5–30 phút, 1 giờ, 2 giờ hoặc đến khi tắt. Nút nguồn/khóa màn hình vẫn được tôn trọng. Có thể thêm Tile Caffeine & Volume vào Quick Settings.",
    caffeineOff = "Tắt", caffeineForever = "Vô hạn", shortcutsHeader = "Mở nhanh cài đặt ẩn Realme / ColorOS",
    shortcutsDesc = "Truy cập nhanh các trang cài đặt hệ thống quan trọng mà không cần tìm thủ công.",
    scDevOptionsTitle = "Tùy chọn nhà phát triển",
    scDevOptionsSub = "Kéo xuống gần cuối bật \"Tắt giám sát quyền\" cho Shizuku",
    scWirelessDebugTitle = "Gỡ lỗi không dây (Wireless Debugging)",
    scWirelessDebugSub = "Bật gỡ lỗi Wi-Fi hoặc ghép nối thiết bị cho Shizuku / ADB",
    scPrivateDnsTitle = "DNS riêng tư (Private DNS)",
    scPrivateDnsSub = "Mở thẳng cài đặt DNS riêng tư trên Realme / ColorOS",
    scBuildNumberTitle = "Số bản dựng (Build Number)",
    scBuildNumberSub = "Mở Giới thiệu thiết bị → cuộn xuống Phiên bản → bấm 7 lần Số bản dựng",
    scAutoLaunchTitle = "Tự khởi chạy (Auto-Launch)",
    scAutoLaunchSub = "Bật cho Messenger, Google Play Services, Zalo...",
    scBgBatteryTitle = "Quản lý chạy nền (Background Battery)",
    scBgBatterySub = "Cho phép hoạt động nền & không tối ưu hóa pin",
    scSleepStandbyTitle = "Tối ưu hóa chế độ chờ khi ngủ",
    scSleepStandbySub = "Tắt Sleep Standby Optimization để không rớt mạng ban đêm",
    scIgnoreDozeTitle = "Danh sách miễn tối ưu pin Android",
    scIgnoreDozeSub = "Kiểm tra Don't optimize của hệ thống",
    scFcmTitle = "Kiểm tra kết nối FCM (*#*#426#*#*)",
    scFcmSub = "Copy mã & mở bàn phím gọi điện để xem trạng thái Push FCM",
    logsHeader = { count -> "Nhật ký lệnh Shizuku ($count)" }, clearLogs = "Xóa log",
    noLogs = "Chưa có lệnh nào được thực thi.", addAppDialogTitle = "Thêm ứng dụng cần theo dõi",
    searchAppHint = "Tìm tên app hoặc package...", closeBtn = "Đóng",
    otaChecking = "Đang kiểm tra bản cập nhật...", otaUpToDate = "Bạn đang dùng phiên bản mới nhất.",
    otaCheckError = { err -> "Không thể kiểm tra cập nhật: $err" },
    otaDownloadFailed = { err -> "Tải bản cập nhật thất bại: $err" },
    otaForceTitle = { ver -> "Bắt buộc cập nhật v$ver" },
    otaNormalTitle = { ver -> "Có bản cập nhật mới v$ver" },
    otaDownloading = { count -> "Đang tải $count%" }, otaUpdateNow = "Cập nhật ngay", otaLater = "Để sau"
)

/**
 * English set, the result for EN and for SYSTEM under any non-Vietnamese default locale. It must
 * pass every named argument the Vietnamese set passes, since both build the same AppStrings.
 * appSubtitle is the same text in both sets. otaDownloading places its number before a percent
 * sign, so 42 gives "Downloading 42%". The lambda does no range check, so any integer the caller
 * passes is shown as given.
 */
private val enStrings = AppStrings(
    isVi = false, appSubtitle = "Realme China ROM Notice Fix", tabOverview = "Overview", tabApps = "Apps",
    tabTools = "Tools", refresh = "Refresh", langAuto = "System", langVi = "Tiếng Việt", langEn = "English",
    shizukuReadyTitle = "Shizuku Ready",
    shizukuReadyDesc = "Shell privileges (UID 2000) active for automated background fixes.",
    shizukuPermTitle = "Shizuku Permission Needed",
    shizukuPermDesc = "Tap below to allow NoticeFix to run commands via Shizuku.",
    shizukuConnectingTitle = "Connecting to Shizuku...", shizukuConnectingDesc = "Binding UserService...",
    shizukuNotRunningTitle = "Shizuku Not Running", shizukuNotRunningDesc = "Open Shizuku and start it via Wireless Debugging.",
    shizukuNotInstalledTitle = "Shizuku Not Installed",
    shizukuNotInstalledDesc = "Install Shizuku to run ADB fixes directly on-device without root.",
    grantShizuku = "Grant Shizuku", openShizuku = "Open Shizuku", downloadShizuku = "Get Shizuku",
    devOptionsBtn = "Dev Options", quickFixTitle = "CN ROM Quick Optimize",
    quickFixOptimal = "Core parameters are optimized. Also keep Auto-Launch on and lock apps in Recents.",
    quickFixPending = { count -> "$count items need optimization (Doze whitelist, AppOps, Sleep Standby, Freezer)." },
    quickFixNeedShizuku = "Connect Shizuku to auto-whitelist apps, unlock background execution, and lift GMS limits.",
    fixAllBtn = "Fix All (Messenger + GMS + System)", systemSettingsHeader = "Realme / ColorOS System Checks",
    optimalBadge = "Optimal", applyBtn = { target -> "Apply ($target)" },
    tryDisableAthena = "Try Disable Athena", restoreBtn = "Restore",
    priorityAppsTitle = "Notification Priority Apps",
    priorityAppsDesc = "Messenger & Google Play Services should remain Optimal.", addAppBtn = "Add App",
    notInstalled = "Not installed", needsFix = "Needs fix", dozeWhitelist = "Doze: Whitelisted",
    dozeRestricted = "Doze: Restricted", fixBgDozeBtn = "Fix Bg & Doze", appInfoBtn = "App Info",
    caffeineTitle = "Caffeine (Keep Screen On)",
    caffeineDesc = "Keep the screen awake for 5–30 minutes, 1h, 2h or until stopped. The power/lock button is respected. Add Caffeine & Volume tiles in Quick Settings.",
    caffeineOff = "Off", caffeineForever = "Forever",
    shortcutsHeader = "Realme / ColorOS Hidden Settings",
    shortcutsDesc = "Jump directly to important system screens without digging through menus.",
    scDevOptionsTitle = "Developer Options",
    scDevOptionsSub = "Scroll near the bottom and enable \"Disable permission monitoring\" for Shizuku",
    scWirelessDebugTitle = "Wireless Debugging",
    scWirelessDebugSub = "Enable Wi-Fi debugging or pair device for Shizuku / ADB",
    scPrivateDnsTitle = "Private DNS",
    scPrivateDnsSub = "Open Private DNS settings directly on Realme / ColorOS",
    scBuildNumberTitle = "Build Number (About Device)",
    scBuildNumberSub = "Open About device → scroll to Version → tap Build number 7 times",
    scAutoLaunchTitle = "Auto-Launch", scAutoLaunchSub = "Enable for Messenger, Google Play Services, Zalo...",
    scBgBatteryTitle = "Background Battery Usage",
    scBgBatterySub = "Allow background activity & disable battery optimization",
    scSleepStandbyTitle = "Sleep Standby Optimization",
    scSleepStandbySub = "Disable Sleep Standby Optimization to keep overnight connections alive",
    scIgnoreDozeTitle = "Android Battery Optimization",
    scIgnoreDozeSub = "Review system Don't optimize list",
    scFcmTitle = "FCM Diagnostics (*#*#426#*#*)",
    scFcmSub = "Copy code & open dialer to inspect Push FCM connection",
    logsHeader = { count -> "Shizuku Command Log ($count)" }, clearLogs = "Clear",
    noLogs = "No commands executed yet.", addAppDialogTitle = "Track Additional App",
    searchAppHint = "Search app name or package...", closeBtn = "Close",
    otaChecking = "Checking for updates...", otaUpToDate = "You are on the latest version.",
    otaCheckError = { err -> "Update check failed: $err" },
    otaDownloadFailed = { err -> "Download failed: $err" },
    otaForceTitle = { ver -> "Required Update v$ver" },
    otaNormalTitle = { ver -> "Update Available v$ver" },
    otaDownloading = { count -> "Downloading $count%" }, otaUpdateNow = "Update Now", otaLater = "Later"
)

/**
 * Maps a language setting to one of the two prebuilt sets without allocating anything. Every call
 * that resolves to the same language returns the identical instance, so callers can compare
 * results by reference.
 */
fun resolveStrings(language: AppLanguage): AppStrings {
    // The when is used as an expression and has no else branch, so it must cover every AppLanguage
    // case. Adding a new case to AppLanguage therefore stops this from compiling until the new
    // case is handled here.
    val isVi = when (language) {
        AppLanguage.VI -> true
        AppLanguage.EN -> false
        // Only the language part of the default locale is checked, so vi and vi_VN both count as
        // Vietnamese, while en_US or fr_FR fall through to English. Kotlin's lowercase() without
        // arguments uses invariant case rules, so the check does not vary with the default
        // locale's own casing. Locale.getDefault() is read on every call, so a locale change
        // between calls can change the result.
        AppLanguage.SYSTEM -> Locale.getDefault().language.lowercase().startsWith("vi")
    }
    // Returns the shared private instance itself. A caller that stores the result keeps the old
    // set after the language setting or the system locale changes, unless it calls this function
    // again.
    return if (isVi) viStrings else enStrings
}
